package com.zalrorel.winkchat.view.audio.room

import com.zalrorel.winkchat.utils.showBottomPayDialog
import com.zalrorel.winkchat.view.BaseActivity

internal class LineClickDonateResult(private val callback: LineClickDonateCallback): Function3<String,Int,Throwable,Boolean> {

    // Handles a low balance by offering the pay dialog; other errors are left to the caller
    override fun invoke(desc: String, code: Int, throwable: Throwable): Boolean {
        // Only an exact, case-sensitive "COIN_LOW" counts as handled and returns true; any other
        // desc returns false.
        if (desc.contentEquals("COIN_LOW")){
            (callback.activity as BaseActivity).showBottomPayDialog(32)
            return true
        }
        return false
    }
}
