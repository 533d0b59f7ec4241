package com.zalrorel.winkchat.view

import android.app.Dialog
import android.content.DialogInterface
import com.zalrorel.winkchat.listener.InitView
import com.zalrorel.winkchat.model.beans.BigWinnerInfo
import com.zalrorel.winkchat.model.beans.SignItemBean
import com.zalrorel.winkchat.model.http.checkAndGet
import com.zalrorel.winkchat.model.http.iPost
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlin.jvm.internal.Ref

/**
 * What the daily sign dialog reaches back to: the home that shows it, as the screen the dialogs
 * belong to and as the one that shows the coin sign dialog afterwards.
 */
class DailySignBlock(val mainHome: MainHomeActivity) {
    val activity: BaseActivity get() = mainHome
    val homeActivity: MainHomeActivity get() = mainHome
}

/**
 * The big-winner draw (the coin sign dialog's content), looked up while the sign dialog shows.
 */
suspend fun dailySignReward(): BigWinnerInfo = iPost.account_bigWinnerInfo().checkAndGet()

fun signInInitView(
    dialog: Ref.ObjectRef<Dialog?>,
    signInfo: SignItemBean,
    async: Deferred<BigWinnerInfo>,
    mainHomeActivity: MainHomeActivity,
    scope: CoroutineScope,
): InitView = DailySignDialogInit(dialog, signInfo, async, DailySignBlock(mainHomeActivity), scope)

fun dailySignDismissListener(
    async: Deferred<BigWinnerInfo>,
    mainHomeActivity: MainHomeActivity,
    scope: CoroutineScope,
): DialogInterface.OnDismissListener = DailySignDismissListener(async, DailySignBlock(mainHomeActivity), scope)
