package com.zalrorel.winkchat.chatRoom.bean

/**
 * 麦位的禁麦状态
 */
enum class MuteStatus {
    /**
     * 正常状态
     */
    NORMAL,

    /**
     * 自己禁麦
     */
    SELFMUTE,

    /**
     * 被禁麦
     */
    BEMUTED
}
