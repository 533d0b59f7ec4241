/*
 * Bridges dialog dismissal to the coin sign step: when the dismissed dialog closes, the activity
 * shows the coin sign dialog with the pending winner result.
 */
package com.zalrorel.winkchat.view

import com.zalrorel.winkchat.model.beans.BigWinnerInfo
import android.content.DialogInterface
import kotlinx.coroutines.Deferred

class CoinSignDismissListener(
    private val mainHomeActivity: MainHomeActivity,
    private val async: Deferred<BigWinnerInfo>,
) : DialogInterface.OnDismissListener {
    override fun onDismiss(di: DialogInterface) {
        mainHomeActivity.showCoinSignDialog(async)
    }
}
