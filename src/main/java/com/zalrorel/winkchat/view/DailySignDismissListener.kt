/*
 * Dismiss listener that asks block.mainHome to show the coin sign dialog, passing along the
 * pending BigWinnerInfo Deferred unchanged.
 */
package com.zalrorel.winkchat.view

import com.zalrorel.winkchat.model.beans.BigWinnerInfo
import android.content.DialogInterface
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred

class DailySignDismissListener(private val async: Deferred<BigWinnerInfo>,
                               private val block: DailySignBlock, private val scope: CoroutineScope)
    : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface?) {
        block.mainHome.showCoinSignDialog(async)
    }

}
