/*
 * Mutable holder of a coin count, per-category unfinished counts and flags, all defaulting to zero
 * or false.
 */
package com.zalrorel.winkchat.model.beans

class TaskStateBean {
    var coin = 0
    var unfinish_num = 0
    var newbie = false
    var newbie_finish = false
    var daily = false
    var unfinish_newbie_num = 0
    var unfinish_daily_num = 0
    var unfinish_advance_num = 0
    var advance = false
}
