/*
 * Carries four game-history values, each held as a String.
 */
package com.zalrorel.winkchat.chatRoom.rockPaperScissors

data class History(
    val gameCount: String,
    val wineCount: String,
    val wineRatio: String,
    val consecutiveWins: String
)
