/*
 * Queries the daily sign state and, if the user has not signed today, starts fetching the reward
 * while showing the sign-in dialog. The deferred reward and the dialog reference are passed to the
 * init view and to the dismiss listener.
 */
package com.zalrorel.winkchat.view

import android.app.Activity
import android.app.Dialog
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.beans.SignItemBean
import com.zalrorel.winkchat.model.http.checkAndGet
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.utils.DialogUtil
import com.zalrorel.winkchat.utils.SPUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlin.jvm.internal.Ref

suspend fun CoroutineScope.dailySignFlow(
    hostActivity: Activity,
    activity: BaseActivity,
    mainHomeActivity: MainHomeActivity,
) {
    val signInfo: SignItemBean = iPost.dailySignQuery().checkAndGet()
    // The canSignIn flag is cleared before the signed check, so it is written even when the user
    // has already signed.
    SPUtil.write("signIn", "canSignIn", false)

    if (!signInfo.signed) {
        // The reward request runs concurrently in this scope while the dialog is up.
        val async = async { dailySignReward() }

        // Shared by reference so the init view sees the dialog once it is assigned
        val dialog = Ref.ObjectRef<Dialog?>()
        dialog.element = DialogUtil.showCenterDialog(
            activity,
            R.layout.dialog_sign_in,
            signInInitView(dialog, signInfo, async, mainHomeActivity, this),
        )

        // The dismiss listener is attached only after the dialog is shown. If the dialog is null,
        // no listener is set.
        dialog.element?.setOnDismissListener(
            dailySignDismissListener(
                async,
                mainHomeActivity,
                this,
            ),
        )
    }
}
