/*
 * Handles the buy-now VIP tap: checks that a plan is selected in the VIP screen, asks the user to
 * confirm its price and days, then posts the purchase request. On success it refreshes the
 * screen's VIP info, marks the cached user as VIP, calls the optional listener with true and posts
 * VIPDialog on RxBus2. On a null result it only calls the listener with false.
 */
package com.zalrorel.winkchat.view.user

import android.view.View

import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.bus.RxBus2
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.http.getOrNull
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.utils.DialogUtilKt
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.showToast
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.utils.justFirebaseEvent
import com.zalrorel.winkchat.utils.main
import com.zalrorel.winkchat.utils.showLoading

/**
 * 立即开通VIP的点击监听器
 */
class BuyVipClickListener(view: View, time: Int, interval: Int, private val activity: VIPActivity, private val listener: ((Boolean) -> Unit)?) :
    OnPreventRepeatedClickListener(interval) {

    override fun onPreventClick(v: View?) {
        if (v == null) uploadNullPointerException()
        // Without a selected plan the click ends here after a toast, so no dialog is shown and no
        // request is sent.
        val vip = activity.selectedVipBean ?: run {
            R.string.App_LoadDataError.showToast()
            return
        }
        DialogUtilKt.showTipsDialogNoTitle(activity, activity.getString(R.string.Vip_SureBuyMsg, vip.price, vip.days), R.string.Live_TipYes.toText()) {
            activity.main {
                activity.showLoading()
                // A null result counts as failure, so none of the success steps below run.
                if (iPost.account_buyVIP(vip.id).getOrNull() == null) {
                    listener?.invoke(false)
                    return@main
                }
                activity.justFirebaseEvent("VIP_click_paybutton_successful")
                activity.getVipInfo()
                listener?.invoke(true)
                UserManager.getInstance()?.userInfo?.vip = true
                RxBus2.getInstance().post(VIPDialog)
            }
        }
    }

}
