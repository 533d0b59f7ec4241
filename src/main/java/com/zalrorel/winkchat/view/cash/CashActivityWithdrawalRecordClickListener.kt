/*
 * Opens WithdrawalRecordActivity from the cash screen and passes no extras. It uses the same
 * repeat-click guard and null-view report as the other cash listeners.
 */
package com.zalrorel.winkchat.view.cash

import android.content.Intent
import android.view.View
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.user.WithdrawalRecordActivity

class CashActivityWithdrawalRecordClickListener(v: View?, time: Int, delay: Int, private val activity:CashActivity) : OnPreventRepeatedClickListener(delay) {
    override fun onPreventClick(v: View?) {
        if (v == null) uploadNullPointerException()
        activity.startActivity(Intent(activity,WithdrawalRecordActivity::class.java))
    }
}
