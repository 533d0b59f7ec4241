/*
 * Holds the bet amount, pool, deadline, join flag and coins, all of which can change, plus a
 * nested user record that cannot.
 */
package com.zalrorel.winkchat.model.beans

class BigWinnerInfo {
    var user: SUser? = null
    var amount_bets = 0
    var current_pool = 0
    var deadline = 0
    var join = false
    var coins = 0

    data class SUser(
        val cc: String? = null,
        val id: String? = null,
        val name: String? = null,
        val no: Int=0,
        val photo_url: String? = null

    )

}
