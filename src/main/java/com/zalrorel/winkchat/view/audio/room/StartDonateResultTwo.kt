/*
 * Handles errors the same way as StartDonateResultOne. Each error tag calls the state's listener
 * with false, and only COIN_LOW also opens the bottom pay dialog and yields true.
 */
package com.zalrorel.winkchat.view.audio.room

import com.zalrorel.winkchat.utils.showBottomPayDialog

class StartDonateResultTwo(private val state: StartDonateState) : (String, Int, Throwable) -> Boolean {
    override fun invoke(tag: String, code: Int, err: Throwable): Boolean {
        return when (tag) {
            "COIN_LOW" -> {
                showBottomPayDialog(state.activity, 32)
                state.listener.invoke(false)
                true
            }

            else -> {
                state.listener.invoke(false)
                false
            }
        }
    }
}
