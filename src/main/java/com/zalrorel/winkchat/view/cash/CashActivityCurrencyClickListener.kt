/*
 * Shows a bottom dialog that reuses the dialog_content_circle layout as a CNY/USD currency picker.
 * Both option rows share one listener, which passes the tapped row's text to
 * activity.setMoneyClass and then closes the dialog. The cancel row only dismisses the dialog.
 * Each inner listener uses a 500 ms repeat guard, and the outer click uses the constructor's
 * delay.
 */
package com.zalrorel.winkchat.view.cash

import android.app.Dialog
import android.view.View
import android.widget.TextView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.utils.DialogUtil
import com.zalrorel.winkchat.utils.DialogUtilKt
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.setMarginEnd
import com.zalrorel.winkchat.utils.extend.setMarginStart
import com.zalrorel.winkchat.utils.extend.toDimenInt
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException

class CashActivityCurrencyClickListener(v: View?, time: Int, delay: Int, private val activity:CashActivity): OnPreventRepeatedClickListener(delay) {
    override fun onPreventClick(v: View?) {
        if (v == null) uploadNullPointerException()
        DialogUtil.showBottomDialog3(activity, R.layout.dialog_content_circle) { view: View, dialog: Dialog ->
            val marginHorizontal = R.dimen.dp11.toDimenInt()
            view.setMarginStart(marginHorizontal)
            view.setMarginEnd(marginHorizontal)
            // The row ids keep their layout names and only the text is replaced, so
            // select_from_pic now means CNY and makephoto means USD.
            view.findViewById<TextView>(R.id.select_from_pic).text = "CNY"
            view.findViewById<TextView>(R.id.makephoto).text = "USD"
            view.findViewById<TextView>(R.id.cancel).setOnClickListener(object : OnPreventRepeatedClickListener(500) {
                override fun onPreventClick(v: View?) {
                    if (v == null) uploadNullPointerException()
                    dialog.dismiss()
                }
            })
            val selectFromPic = view.findViewById<TextView>(R.id.select_from_pic)
            val makePhoto = view.findViewById<TextView>(R.id.makephoto)
            // Both currency options share one listener instance
            val currencyListener = object : OnPreventRepeatedClickListener(500) {
                override fun onPreventClick(v: View?) {
                    if (v == null) uploadNullPointerException()
                    // The row's label is the value that gets passed on, so tapping the first row
                    // sends "CNY". If the view is null, makePhoto is used instead and "USD" is
                    // sent.
                    activity.setMoneyClass(((v ?: makePhoto) as TextView).text.toString())
                    DialogUtilKt.tryDismiss(dialog)
                }
            }
            makePhoto.setOnClickListener(currencyListener)
            selectFromPic.setOnClickListener(currencyListener)
        }
    }
}
