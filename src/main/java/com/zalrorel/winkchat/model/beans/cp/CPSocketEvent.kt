/*
 * Socket payload whose fields can't be set from outside the class; action and cp_id default to -1.
 */
package com.zalrorel.winkchat.model.beans.cp

class CPSocketEvent {
    val action: Int = -1
    val cp_id: Int = -1
    var peer_id: String? = null
        private set
}
