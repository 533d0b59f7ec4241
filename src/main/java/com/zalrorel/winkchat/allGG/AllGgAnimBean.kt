package com.zalrorel.winkchat.allGG

import com.zalrorel.winkchat.model.beans.Gift

/**
 * Every field defaults to null or 0, so values missing from the source stay null or 0.
 */
class AllGgAnimBean {
    var from_user: AllGgUserBean? = null//赠送者信息
    var to_user: AllGgUserBean? = null//中奖者信息
    var gift: Gift? = null//礼物信息
    var amount = 0//赠送礼物数量
    var room_id = 0
    var game_icon: String? = null//游戏图标
    var win_icon: String? = null//游戏奖励图标
    var main_type = 0 //全服播报的主类型 1 送出礼物,2 中奖
    var sub_type = 0
}
