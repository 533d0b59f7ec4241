/*
 * Opens SelectCashTypeActivity with the exchange-rate texts, the Payoneer switch and the current
 * card number, and registers a result callback.
 */
package com.zalrorel.winkchat.view.cash

import android.content.Intent
import android.view.View
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.jumpForResult2
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import java.io.Serializable

class CashActivitySelectCashTypeClickListener(v: View?, time: Int, delay: Int, private val activity:CashActivity) : OnPreventRepeatedClickListener(delay) {
    override fun onPreventClick(v: View?) {
        if (v == null) uploadNullPointerException()
        val intent = Intent(activity, SelectCashTypeActivity::class.java).apply {
            putExtra("bindText", activity.exchangeRateInfoBean?.paypal_text)
            putExtra("payoneer_text", activity.exchangeRateInfoBean?.payoneer_text)
            // The cast picks the Serializable overload of putExtra. A missing exchangeRateInfoBean
            // makes this extra, and the other bean-based extras, null.
            putExtra("payoneer_show", activity.exchangeRateInfoBean?.payoneer_sw as Serializable?)
            // Sends lastSelectCardNo along with the texts, so the account that is currently
            // selected goes with the request.
            putExtra("curr_card_no", activity.lastSelectCardNo)
        }
        // The chosen pay account comes back to CashCardResultHandler.
        activity.jumpForResult2(intent, true) { CashCardResultHandler(this, it) }
    }
}
