/*
 * Checks a typed custom amount and starts a payment for it. Non-numeric or non-positive input
 * shows a toast, amounts below 30 show a dialog, and otherwise the keyboard is hidden and
 * PayUtil.selectPay runs with a callback that logs events chosen by outer.mId and posts
 * ChargeSuccessEvent.
 */
package com.zalrorel.winkchat.utils

import android.view.View
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.bus.RxBus2
import com.zalrorel.winkchat.bus.busBeans.ChargeSuccessEvent
import com.zalrorel.winkchat.utils.extend.showToast

class PayAmountConfirmAction(private val outer: BottomPayDialogContext, private val view: View) : (String) -> Unit {
    override fun invoke(s: String) {
        val amount = s.toIntOrNull()?:0
        if (amount <= 0) {
            showToast(R.string.Wallet_InputCorrectNumMoney)
            return
        }
        if (amount < 30) {
            DialogUtil.showActionDialog(outer.activity, outer.activity.getString(R.string.Wallet_CustomMoneyNumNotLessThan30), outer.activity.getString(R.string.Common_Sure))
            return
        }
        KeyBoardUtil.HideKeyboard(view.findViewById(R.id.etOtherMoney))
        // The amount forms the product id suffix and, with two zeros appended, a second value: 50
        // gives custompay50 and 5000.
        PayUtil.selectPay(outer.activity, "cn.winkchat.custompay$amount", "$amount" + "00", amount.toString(), true, outer.mId) {
            when(outer.mId) {
                6 -> {
                    outer.activity?.let { justFirebaseEvent(it, "Mywallet_click_confirmpayment_successful") }
                }
                23 -> {
                    actionEvent2(outer.activity, "1v1_virtual_receive_pay_suc")
                }
                32 -> {
                    outer.activity?.let { justFirebaseEvent(it, "Room_Click_Confirmpayment_successful") }
                }
            }
            actionEvent(outer.activity, "click_gold_pay", minus("对象所在页面", "金币快捷充值页面"))
            RxBus2.getInstance().post(ChargeSuccessEvent())
        }
    }
}
