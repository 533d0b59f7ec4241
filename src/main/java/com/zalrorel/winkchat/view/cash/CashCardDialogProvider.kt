/*
 * Builds the dialog that confirms the chosen card. DialogUtil.showCenterDialog4 inflates d_cash_2
 * and runs the block with the inflated view and its dialog. The block fills in the card name and
 * number from activity.cardBean and sets up the two buttons. Cancel dismisses the dialog, and OK
 * passes Unit to the caller's ok.
 */
package com.zalrorel.winkchat.view.cash

import android.app.Dialog
import android.view.View
import android.widget.TextView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.utils.DialogUtil
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.loadUrlNew
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException

/**
 * Confirms the target card. cardBean must be set before this is called, or the dialog build
 * throws.
 */
internal class CashCardDialogProvider(private val activity: CashActivity) : ((Unit) -> Unit) -> Dialog {
    override fun invoke(ok: (Unit) -> Unit): Dialog {
        return DialogUtil.showCenterDialog4(activity, R.layout.d_cash_2){ view, dialog ->
            val card = activity.cardBean!!
            //银行卡类型
            if (card.card_type.toLowerCase().equals("payoneer")) {
                // This label is replaced only for a payoneer card, whatever its case. Other card
                // types keep the layout's own text.
                view.findViewById<TextView>(R.id.tvDialog2_2).text = "Payoneer"
            }
            view.findViewById<TextView>(R.id.tvDialogTitle_2).loadUrlNew(R.mipmap.top, false, "8,8,0,0")
            view.findViewById<TextView>(R.id.tvDialogNick_2).text = card.name
            view.findViewById<TextView>(R.id.tvDialogId_2).text = card.card_no
            // Both buttons use a repeat-click filter with a delay of 500.
            view.findViewById<TextView>(R.id.tvDialogCancel_2).setOnClickListener(object : OnPreventRepeatedClickListener(500) {
                override fun onPreventClick(v: View?) {
                    // A null view is reported, and the dialog is still dismissed.
                    v ?: uploadNullPointerException()
                    dialog.dismiss()
                }
            })
            // Confirming does not close the dialog, so the caller must dismiss it.
            dialog.findViewById<TextView>(R.id.tvDialogOk_2).setOnClickListener(object : OnPreventRepeatedClickListener(500) {
                override fun onPreventClick(v: View?) {
                    // As with Cancel, a null view is reported and ok still runs.
                    v ?: uploadNullPointerException()
                    ok.invoke(Unit)
                }
            })
        } as Dialog
    }
}
