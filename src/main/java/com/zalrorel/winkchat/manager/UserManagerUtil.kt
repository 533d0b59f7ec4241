/*
 * Suspends a coroutine until UserManager reports the user as logged in, optionally behind a
 * loading dialog whose dismissal cancels the wait. checkLogin returns at once when already logged
 * in; otherwise it registers a LoginStateListener that resumes on LOGINED or cancels the
 * coroutine's context on UNLOGIN, unregistering itself in both cases and on cancellation.
 * checkLoginWithLoadingDialog shows the dialog only when not logged in, runs checkLogin and always
 * removes the dialog afterwards.
 */
package com.zalrorel.winkchat.manager

import android.app.Activity
import android.app.Dialog
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.utils.DialogUtil
import com.zalrorel.winkchat.utils.HandlerPool
import com.zalrorel.winkchat.utils.tryDismiss
import kotlin.coroutines.coroutineContext
import kotlin.coroutines.resume
import kotlinx.coroutines.cancel
import kotlinx.coroutines.job
import kotlinx.coroutines.suspendCancellableCoroutine

object UserManagerUtil {
    suspend fun checkLogin() {
        if (UserManager.getInstance().isLogin) return
        return suspendCancellableCoroutine<Unit> { c ->
            val listener: UserManager.LoginStateListener =
                object : UserManager.LoginStateListener {
                    override fun onLoginStateChange(state: UserManager.LoginState?) {
                        when (state) {
                            UserManager.LoginState.UNLOGIN -> {
                                UserManager.getInstance().unregisterListener(this)
                                // Cancels the caller's job instead of resuming, so the suspending
                                // caller ends with a CancellationException rather than returning.
                                c.context.cancel()
                            }
                            UserManager.LoginState.LOGINED -> {
                                UserManager.getInstance().unregisterListener(this)
                                c.resume(Unit)
                            }
                            else -> return
                        }
                    }
                }

            with(c) {
                if (!isActive) {
                    cancel()
                    return@suspendCancellableCoroutine
                }
                // Login may have completed between the first check and this point, so it is
                // checked again before waiting for a state change.
                if (UserManager.getInstance().isLogin) {
                    resume(Unit)
                } else {
                    // Installed before registering, so a cancelled wait does not leave the
                    // listener registered with UserManager.
                    invokeOnCancellation {
                        UserManager.getInstance().unregisterListener(listener)
                    }
                    UserManager.getInstance().registerListener(listener)
                }
            }
        }
    }


    suspend fun checkLoginWithLoadingDialog(activity: Activity) {
        val dialog: Dialog? = if (!UserManager.getInstance().isLogin) {
            DialogUtil.showLoadingDialog(
                activity,
                activity.getString(R.string.Login_AutoLogging)
            )
        } else null
        dialog?.let { d ->
            val job = coroutineContext.job
            // Dismissing the dialog, for example with the back button, cancels the coroutine that
            // is waiting for login.
            d.setOnDismissListener {
                HandlerPool.post {
                    job.cancel()
                }
            }
        }
        try {
            checkLogin()
        } finally {
            // The listener is cleared before this code dismisses the dialog itself, so the cleanup
            // dismissal does not cancel the job.
            dialog?.setOnDismissListener(null)
            dialog?.tryDismiss()
        }
    }
}
