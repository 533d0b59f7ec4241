/*
 * Error callback for starting a donation. Every tag reports false to the state's listener.
 * COIN_LOW also opens the bottom pay dialog and returns true, and any other tag returns false.
 */
package com.zalrorel.winkchat.view.audio.room

import com.zalrorel.winkchat.utils.showBottomPayDialog

class StartDonateResultOne(private val state: StartDonateState) : (String, Int, Throwable) -> Boolean {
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
