/*
 * Holds a peer user id and its integer follow state, default 0.
 */
package com.zalrorel.winkchat.model.beans

class FollowStateBean {
    // 关注id
    var peer_userid: String? = null
    // 关注状态
    var follow_state = 0
}
