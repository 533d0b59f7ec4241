package com.zalrorel.winkchat.view

import android.content.DialogInterface
import kotlinx.coroutines.Deferred

/**
 * Hands the pending reward to the coin sign dialog when the result dialog closes.
 */
class CoinSignDismissListener(
    private val mainHomeActivity: MainHomeActivity,
    private val async: Deferred<Long>,
) : DialogInterface.OnDismissListener {
    override fun onDismiss(di: DialogInterface) {
        mainHomeActivity.showCoinSignDialog(async)
    }
}
