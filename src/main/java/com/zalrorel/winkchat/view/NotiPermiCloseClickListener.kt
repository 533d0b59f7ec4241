/*
 * Handles the close icon of the notification-permission prompt. It stores the close time and a
 * running close count in the "notify_permission_time" preferences, then dismisses the activity's
 * prompt dialog if one exists.
 */
package com.zalrorel.winkchat.view

import android.view.View
import com.zalrorel.winkchat.utils.DialogUtilKt
import com.zalrorel.winkchat.utils.SPUtil
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException

class NotiPermiCloseClickListener(
    v: View,
    time: Int,
    interval: Int,
    private val initView: NotiPermiDialogInitView

) : OnPreventRepeatedClickListener(interval) {
    override fun onPreventClick(v: View?) {
        v ?: uploadNullPointerException()
        //紀錄會員關閉通知提醒的時間
        SPUtil.write(initView.activity.applicationContext, "notify_permission_time", "notify_permission_time", System.currentTimeMillis())
        // 關閉次數累加
        val times = SPUtil.readInt(initView.activity.applicationContext, "notify_permission_time", "notify_permission_times_", 0)
        // The close count is incremented by reading and then writing it. A missing key reads as 0,
        // so the first close stores 1.
        SPUtil.write(initView.activity.applicationContext, "notify_permission_time", "notify_permission_times_", times + 1)
        // The dismiss runs only after both preference writes, so the prompt never closes without
        // the close being recorded.
        initView.activity.notiPermiDialog?.let { DialogUtilKt.tryDismiss(it) }
    }
}
