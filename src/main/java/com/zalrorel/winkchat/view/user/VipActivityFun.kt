package com.zalrorel.winkchat.view.user

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.beans.Config
import com.zalrorel.winkchat.utils.PayUtil

/**
 * True when the user is not logged in; the login dialog is then shown and the caller stops.
 */
internal fun Activity.needLoginActivityBack(): Boolean =
    UserManager.getInstance().judgeLoginAndShowDialog(this).first != UserManager.LoginState.LOGINED

internal fun jumpActivity(context: Context, cls: Class<*>) {
    context.startActivity(Intent(context, cls))
}

/**
 * Gives VIP to another user: the receiver and the package are chosen on GiveVIPActivity.
 */
internal fun sendVip(activity: VIPActivity, bean: Config.result.AndroidProductsBean, useVoucher: Boolean = false) {
    activity.startActivity(Intent(activity, GiveVIPActivity::class.java))
}

/**
 * Pays for the VIP package bean (its days as the amount, isCoin false); useVoucher offers the
 * user's coupons in the pay sheet. After a payment the VIP info is reloaded and listener told.
 */
internal fun buyVip(
    activity: VIPActivity,
    bean: Config.result.AndroidProductsBean?,
    useVoucher: Boolean = false,
    listener: ((Boolean) -> Unit)? = null
) {
    // No package loaded yet: nothing to pay for.
    if (bean == null) return
    PayUtil.selectPay(
        activity,
        bean.id,
        bean.days,
        bean.price,
        false,
        activity.mId,
        coupon_num = if (useVoucher) UserManager.getInstance().userInfo?.couponNum ?: 0 else 0,
        usd_price = bean.usd_price
    ) {
        activity.getVipInfo()
        listener?.invoke(true)
    }
}
