/*
 * When the gift dialog's bag tab is clicked, switches the dialog to mode 1: shows the bag list,
 * resets the quantity to 1, colours the bag title as active and the other two grey, and shows only
 * the bag underline. A click on the already active tab changes nothing.
 */
package com.zalrorel.winkchat.module.gift

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.hide
import com.zalrorel.winkchat.utils.extend.setShow
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException

/**
 * 礼物弹窗切换TAB监听-道具
 */
class BagTabClickListener(
    private val view: View,
    time: Int,
    delay: Int,
    private val dialog: GiftDialog
) : OnPreventRepeatedClickListener(delay) {
    override fun onPreventClick(v: View?) {
        if (v == null) {
            // A null view is only reported. The tab switch below still runs.
            uploadNullPointerException()
        }
        // Mode 1 is the bag tab. Clicking it again while already selected does nothing.
        if (dialog.GiftMode != 1) {
            dialog.GiftMode = 1
            dialog.giftView.showBags()
            // Setting the quantity to 1 on each switch keeps a count chosen on another tab from
            // carrying over.
            dialog.findViewById<TextView>(R.id.tvNumber).text = "1"
            dialog.findViewById<TextView>(R.id.tvGiftTitle)
                .setTextColor(dialog.color_999999)
            dialog.findViewById<View>(R.id.vGiftTitle).setShow(false)
            dialog.findViewById<TextView>(R.id.tvBagTitle)
                .setTextColor(dialog.color_FE6284)
            dialog.findViewById<View>(R.id.vBagTitle).setShow(true)
            dialog.findViewById<TextView>(R.id.tvPackageTitle)
                .setTextColor(dialog.color_999999)
            dialog.findViewById<View>(R.id.vPackageTitle).setShow(false)
            // The up arrow is hidden only on this tab.
            dialog.findViewById<ImageView>(R.id.ivUp).setShow(false)
            // Hiding send-all here undoes the show call made when the package tab was opened.
            dialog.findViewById<TextView>(R.id.tvSendAll).hide()
        }
    }
}
