/*
 * Mutable holder for a task reward with coin, exp and dbid, where state starts at 2 and
 * force_flush starts false.
 */
package com.zalrorel.winkchat.model.beans

class TaskRewardBean {
    var coin: Int = 0
    var dbid: Long = 0
    var exp: Int = 0
    var force_flush: Boolean = false
    var state: Int = 2
}
