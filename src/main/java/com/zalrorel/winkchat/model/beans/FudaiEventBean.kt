/*
 * Mutable holder for one event: an action, counters, ids, a sending User and To entries, each
 * naming a recipient and a gift id.
 */
package com.zalrorel.winkchat.model.beans

class FudaiEventBean {
    var action: String? = null
    var hits: Int = 0
    var ton: Int = 0
    var fudai_id: Int = 0
    var random_id: Long = 0
    var all: Boolean = false
    var seq: Int = 0
    var hit_id: String? = null
    var from: User? = null
    var to: List<To>? = null

    class To {
        var id: String? = null
        var name: String? = null
        var gift_id: Int = 0
    }
}
