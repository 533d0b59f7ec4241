package com.zalrorel.winkchat.cp

import com.zalrorel.winkchat.model.beans.UserInfo

/**
 * The CP relation of a user as getCpState returns it: the two partners, the ring they wear, the
 * rings they own, how long and how close they have been, and each side's vow.
 */
class CPStatesBean {
    var user: UserInfo = UserInfo()
    var peer: UserInfo? = null
    var from_id: String? = null//发起邀请者的id
    var ring_id: Int = 0//当前佩戴的戒指
    var rings: List<Int>? = null//拥有的戒指id
    var days: Int = 0//在一起的天数
    var intimacy: Int = 0//亲密度
    var created_at: Long = 0L//秒
    var vow: String? = null//发起者的誓言
    var vow2: String? = null//接受者的誓言
}
