package com.zalrorel.winkchat.chatRoom.rockPaperScissors.beans

import kotlin.Pair

/**
 * Function:剪刀石头布单次属性
 */
data class RPSSingleData(val other: Pair<String, RPSShape>, val me: Pair<String, RPSShape>, val winner: Int)
