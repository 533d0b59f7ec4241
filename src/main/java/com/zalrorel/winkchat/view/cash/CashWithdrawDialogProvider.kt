/*
 * Builds the withdrawal confirmation dialog for CashActivity as a function object: it takes the ok
 * callback and returns the Dialog made by DialogUtil.showCenterDialog4. The init block fills the
 * dialog from UserManager's user info and from the activity's state (the etDiamonds input,
 * moneyClass, cardBean, trueMoney). It then wires Cancel to dismiss the dialog and OK to call the
 * callback, each behind a 500 ms repeat-click guard. OK does not dismiss the dialog itself.
 */
package com.zalrorel.winkchat.view.cash

import android.app.Dialog
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.utils.DialogUtil
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.utils.extend.value
import java.util.Locale

internal class CashWithdrawDialogProvider(private val activity: CashActivity) : ((Unit) -> Unit) -> Dialog {
    override fun invoke(ok: (Unit) -> Unit): Dialog {
        return DialogUtil.showCenterDialog4(activity, R.layout.d_cash_1){ view, dialog ->
            view.findViewById<TextView>(R.id.tvDialogNick).text = UserManager.getInstance()?.userInfo?.name
            view.findViewById<TextView>(R.id.tvDialogId).text = UserManager.getInstance()?.userInfo?.no
            view.findViewById<TextView>(R.id.tvDialogDeduction).text =
                    "${activity.findViewById<EditText>(R.id.etDiamonds).value} ${R.string.Common_Diamond.toText()}"
            // The currency label is upper-cased with a fixed Locale.CHINA so the device locale
            // cannot change it, e.g. usd becomes USD.
            val cashType = activity.moneyClass.name.toUpperCase(Locale.CHINA)
            // PayPal cards, matched case-insensitively, get the Pal tip, and any other card or a
            // null card gets the One tip. Every literal %s is replaced with the currency directly
            // followed by getTwoPointString(trueMoney), with no space.
            view.findViewById<TextView>(R.id.tvDialogCashInfo).text = activity.getString(
                when (activity.cardBean?.card_type?.toLowerCase()) {
                    "paypal" -> R.string.Diamond_PickCountTipPal
                    else -> R.string.Diamond_PickCountTipOne
                }
            ).replace("%s", "$cashType${activity.getTwoPointString(activity.trueMoney)}", false)
            view.findViewById<TextView>(R.id.tvDialogCashInfo2).text = R.string.Diamond_PickTips.toText()
            view.findViewById<TextView>(R.id.tvDialogCancel).setOnClickListener(object : OnPreventRepeatedClickListener(500) {
                override fun onPreventClick(v: View?) {
                    v ?: uploadNullPointerException()
                    dialog.dismiss()
                }
            })
            // OK is looked up on dialog rather than view, and its click only invokes the callback.
            dialog.findViewById<TextView>(R.id.tvDialogOk).setOnClickListener(object : OnPreventRepeatedClickListener(500) {
                override fun onPreventClick(v: View?) {
                    v ?: uploadNullPointerException()
                    ok.invoke(Unit)
                }
            })
        } as Dialog
    }
}
