package com.zalrorel.winkchat.chatRoom.rockPaperScissors.beans

/**
 * Function:剪刀石头布游戏信息
 */
data class RPSInfo(
    val boutId: Long,
    val boutCount: String,
    val tieCount: String,
    val winCount: String,
    val winRate: String,
    val winHold: String,
    val ante: String,
    val durt: Int
)
