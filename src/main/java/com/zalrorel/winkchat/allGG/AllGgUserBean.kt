package com.zalrorel.winkchat.allGG

/**
 * A user named in an all-rooms broadcast: the sender or the winner.
 */
class AllGgUserBean {
    var id: String? = null//用户id
    var photo_url: String? = null//头像
}
