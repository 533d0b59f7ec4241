/*
 * Bag contents, with each slot referencing a gift. The companion holds one shared BagBean that any
 * caller can read or replace.
 */
package com.zalrorel.winkchat.model.beans

class BagBean {
    var unread = 0
    var slots: List<Slot>? = null
    var revision = 0

    class Slot {
        var id = 0
        var gift_id = 0
        var n = 0
        var gift: Gift? = null

    }

    companion object {
        var lastBagBean: BagBean? = null
    }
}
