/*
 * Holds a user's fan and follow counts, both defaulting to zero.
 */
package com.zalrorel.winkchat.model.beans

class FansAndFollowNumBean {
    // 粉丝数
    var total_fans_cnt = 0
    // 关注数
    var total_follow_cnt = 0
}
