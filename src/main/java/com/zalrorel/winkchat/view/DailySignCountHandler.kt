/*
 * Runs when a sign count is chosen. On the host's main scope it posts the daily sign, shows the
 * result dialog and hands later flow to it. When that result dialog closes, the coin sign dialog
 * is shown with the pending winner result.
 */
package com.zalrorel.winkchat.view

import com.zalrorel.winkchat.model.beans.BigWinnerInfo
import android.app.Activity
import android.app.Dialog
import com.zalrorel.winkchat.model.http.checkAndGet
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.utils.DialogUtilKt
import com.zalrorel.winkchat.utils.main
import com.zalrorel.winkchat.view.alert.showSignResultDialog
import com.zalrorel.winkchat.view.fragment.BaseActive
import kotlinx.coroutines.Deferred
import kotlin.jvm.internal.Ref

class DailySignCountHandler(
    private val hostActivity: Activity,
    private val activity: BaseActivity,
    private val count: Int,
    private val dialog: Ref.ObjectRef<Dialog?>,
    private val async: Deferred<BigWinnerInfo>,
    private val mainHomeActivity: MainHomeActivity,
): (Int) -> Unit {
    /**
     * The result dialog is given the count passed to the constructor, not this invoke argument.
     */
    override fun invoke(count: Int) {
        (hostActivity as BaseActive).main {
            // Errors are routed to dailySignErrorHandler, which toasts the description.
            // hostActivity must therefore be a BaseActivity.
            iPost.dailySign().checkAndGet(errorListener = dailySignErrorHandler(hostActivity))
            val resultDialog = showSignResultDialog(activity, this@DailySignCountHandler.count)
            if (resultDialog != null) {
                resultDialog.setOnDismissListener(
                    CoinSignDismissListener(
                        mainHomeActivity,
                        async,
                    ),
                )
                // The sign-in dialog's own dismiss listener is cleared only when a result dialog
                // exists. That way the coin sign step is driven once, by the result dialog, rather
                // than also by this dismissal.
                dialog.element?.setOnDismissListener(null)
            }
            // The sign-in dialog is dismissed whether or not a result dialog was shown.
            dialog.element?.let { DialogUtilKt.tryDismiss(it) }
        }
    }
}
