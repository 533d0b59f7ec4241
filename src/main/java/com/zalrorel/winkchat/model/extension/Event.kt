package com.zalrorel.winkchat.model.extension

/**
 * Entries carry no explicit values; reordering changes each ordinal.
 */
enum class Event {
    LocalTip, // 通知使用本地tip
    Kick, // 踢人
    Leave, // 离开
    ChangeMaster, // 转移群主
    SetAdmin, // 设定管理员
    Join, // 加入
    Mute, // 禁言
    Tips, // tips
}
