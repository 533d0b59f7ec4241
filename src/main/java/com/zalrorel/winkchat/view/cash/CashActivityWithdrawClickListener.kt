/*
 * Handles the withdraw button. If exchange-rate info is missing, it loads that info and then
 * clicks tvCash again. Otherwise it needs a PayPal or Payoneer card and an amount of at least
 * min_draw. Then, in a main-scope block, it shows the dialogs and loading, posts the withdrawal,
 * shows a success toast and finishes the activity.
 */
package com.zalrorel.winkchat.view.cash

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.http.IPost
import com.zalrorel.winkchat.model.http.checkAndGet
import com.zalrorel.winkchat.utils.dismissLoading
import com.zalrorel.winkchat.utils.main
import com.zalrorel.winkchat.utils.showLoading
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.format
import com.zalrorel.winkchat.utils.extend.getValue
import com.zalrorel.winkchat.utils.extend.showToast
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException

class CashActivityWithdrawClickListener(v: View?, time: Int, delay: Int, private val activity:CashActivity) : OnPreventRepeatedClickListener(delay) {
    override fun onPreventClick(v: View?) {
        if (v == null) uploadNullPointerException()
        if (activity.exchangeRateInfoBean == null) {
            activity.showLoading()
            activity.main {
                // Waits for getDrawInfoJob to finish before hiding the loading indicator and
                // clicking tvCash, so the repeated click runs once the info is loaded.
                val deferred = activity.getDrawInfoJob(this)
                deferred.await()
                dismissLoading()
                activity.findViewById<TextView>(R.id.tvCash).performClick()
            }
        } else {
            val cardBean = activity.cardBean
            // The card type is lower-cased first, so "PayPal" or "PAYONEER" still passes the check
            // below.
            val cardType = cardBean?.card_type?.toLowerCase()
            if (cardBean != null && (cardType == "payoneer" || cardType == "paypal")) {
                val minDraw: Int = activity.exchangeRateInfoBean?.min_draw ?: 0
                // Text that is not a number becomes -1, so it always fails the check. With
                // min_draw 100, "abc" gives -1 and shows the minimum toast, while "150" goes on to
                // the withdrawal. If min_draw is null it becomes 0, and an empty field still
                // fails.
                val minDrawBean = activity.findViewById<EditText>(R.id.etDiamonds).getValue().toIntOrNull() ?: -1
                 if (minDrawBean < minDraw) {
                    R.string.Diamond_MinCount.format(minDraw).showToast()
                } else {
                    activity.main {
                        activity.showWithdrawDialog()
                        activity.showCardDialog()
                        activity.showLoading()
                        IPost.withdraw(
                                cardBean?.card_no, cardType,
                                activity.moneyClass.name,
                                activity.getTwoPointString(activity.trueMoney),
                                activity.findViewById<EditText>(R.id.etDiamonds).getValue()
                        ).checkAndGet()
                        // This runs only after checkAndGet returns inside the same main block.
                        R.string.Diamond_WithDSuccess.showToast()
                        activity.finish()
                    }
                }
            } else {
                R.string.Diamond_PleaseAddWay.showToast()
            }
        }
    }
}
