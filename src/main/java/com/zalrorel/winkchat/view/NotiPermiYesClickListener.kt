/*
 * Handles the confirm button of the notification-permission prompt by asking the hosting activity
 * to open settings. Unlike the close listener, it records nothing and leaves the prompt open.
 */
package com.zalrorel.winkchat.view

import android.view.View
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException

class NotiPermiYesClickListener(
    v: View,
    time: Int,
    interval: Int,
    private val initView: NotiPermiDialogInitView

) : OnPreventRepeatedClickListener(interval) {
    override fun onPreventClick(v: View?) {
        v ?: uploadNullPointerException()
        initView.activity.gotoSetting()
    }
}
