/*
 * User entry with a position; isSelect, declared in the body, is left out of data-class equals and
 * copy.
 */
package com.zalrorel.winkchat.model.beans

data class MicrUserInfo(
        var userid: String,
        var username: String,
        var avater: String,
        var position: Int
) {
    var isSelect: Boolean = false
}
