/*
 * Runs in-app updates through Google Play, either from a server decision or from a direct call.
 * checkUpdate asks the backend for update info on an IO thread and handles the answer on the main
 * thread; when the server says to show an update, it calls checkAndUpdate, with the critical flag
 * choosing the forced flow. checkAndUpdate asks Play whether an update is available and starts an
 * immediate or a flexible flow. For the flexible flow it also registers a listener that finishes
 * the install once the download completes. State shared across calls is the incrementing request
 * code and the unregister hook for the last flexible listener.
 */
package com.zalrorel.winkchat.utils

import android.app.Activity
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.InstallState
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.InstallStatus
import com.google.android.play.core.install.model.UpdateAvailability
import com.zalrorel.winkchat.model.beans.UpdateInfo
import com.zalrorel.winkchat.model.http.NetResult
import com.zalrorel.winkchat.model.http.getIPost
import com.zalrorel.winkchat.utils.extend.upload
import com.zalrorel.winkchat.view.BaseActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

object GooglePlayUpdateUtil {
    /**
     * Incremented after each flow starts, so every launched flow gets a new request code, starting
     * at 1000.
     */
    var requestCode = 1000

    /**
     * Removes the listener of the last flexible flow, which gets no final state if that flow was declined.
     */
    private var unregisterLastListener: (() -> Unit)? = null

    /**
     * isForce picks an IMMEDIATE flow; otherwise the update is FLEXIBLE and finishes through the
     * listener below.
     */
    fun checkAndUpdate(context: Activity, isForce: Boolean) {
        try {
            // Creates instance of the manager.
            val appUpdateManager = AppUpdateManagerFactory.create(context)
            // Returns a task used to check for an update.
            val appUpdateInfoTask = appUpdateManager.appUpdateInfo
            appUpdateInfoTask.addOnFailureListener {
                // Failures of the availability check are only uploaded; the user sees nothing.
                it.upload()
            }
            appUpdateInfoTask.addOnSuccessListener { appUpdateInfo ->
                if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
                    if (isForce) {
                        //强制
                        appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.IMMEDIATE, context, requestCode++)
                    } else {
                        //普通
                        appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.FLEXIBLE, context, requestCode++)

                        //监听下载状态，下载完成后完成安装
                        val listener = object : InstallStateUpdatedListener {
                            // A DOWNLOADED state triggers completeUpdate. FAILED and CANCELED only
                            // detach the listener, and every other status is ignored.
                            override fun onStateUpdate(state: InstallState) {
                                val installStatus = state.installStatus()
                                if (installStatus == InstallStatus.DOWNLOADED) {
                                    //下载完成了，调用完成安装方法
                                    appUpdateManager.unregisterListener(this)
                                    appUpdateManager.completeUpdate()
                                } else if (installStatus == InstallStatus.FAILED || installStatus == InstallStatus.CANCELED) {
                                    //下载失败或者取消了，移除监听
                                    appUpdateManager.unregisterListener(this)
                                }
                            }
                        }
                        // Detaches the listener left by an earlier flexible flow before the new
                        // one is registered, so repeated checks do not stack listeners.
                        unregisterLastListener?.invoke()
                        unregisterLastListener = { appUpdateManager.unregisterListener(listener) }
                        appUpdateManager.registerListener(listener)
                    }
                }
            }
        } catch (e: Throwable) {
            // Catches exceptions thrown synchronously while creating the manager or requesting the
            // task; errors inside the task callbacks go through the failure listener instead.
            e.upload()
        }
    }

    fun checkUpdate(activity: BaseActivity, showLoading: Boolean = false) {
        // A destroyed activity cannot show the loading state or launch an update flow, so the
        // request is skipped.
        if (activity.isDestroyed) return

        if (showLoading) activity.showLoading()
        getIPost().getUpdateInfo("google_pro", 192)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetResult<UpdateInfo>(activity) {
                override fun onSuccess(result: UpdateInfo) {
                    val info = result
                    // The server's pop flag decides whether Play is asked at all, and its critical
                    // flag is passed as isForce.
                    if (info.pop) {
                        checkAndUpdate(activity, info.critical)
                    }
                }

                override fun onError(code: Int, t: Throwable): Boolean {
                    super.onError(code, t)
                    // Returns true after the base class has handled the error.
                    return true
                }

                override fun onComplete() {
                    super.onComplete()
                    // dismissLoading is called only when showLoading was called earlier, keeping
                    // the two paired.
                    if (showLoading) dismissLoading()
                }
            })
    }
}
