/*
 * Opens GiveVIPActivity when the gift-VIP control is tapped, first logging a click_give_vip event
 * whose parameter records the VIP page as the source.
 */
package com.zalrorel.winkchat.view.user

import android.content.Intent
import android.view.View

import com.zalrorel.winkchat.utils.actionEvent
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.utils.minus

/**
 * 赠送VIP的点击监听器
 */
class GiveVipClickListener(view: View, time: Int, interval: Int, private val activity: VIPActivity) : OnPreventRepeatedClickListener(interval) {

    override fun onPreventClick(v: View?) {
        // A null view is only reported; the screen still opens.
        if (v == null) uploadNullPointerException()
        activity.actionEvent("click_give_vip", "点击对象所在页面" - "VIP特权页面")
        activity.startActivity(Intent(activity, GiveVIPActivity::class.java))
    }

}
