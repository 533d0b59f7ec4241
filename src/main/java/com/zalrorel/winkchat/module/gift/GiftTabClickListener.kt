/*
 * Switches the gift dialog to its gift tab on click, with repeated clicks filtered by the base
 * listener using the given delay. It sets GiftMode on the dialog, asks giftView to show the gifts,
 * and restyles the three tab titles so that only the gift title is highlighted and underlined.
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
 * 礼物弹窗切换TAB监听-礼物
 */
class GiftTabClickListener(
    private val view: View,
    time: Int,
    delay: Int,
    private val dialog: GiftDialog
) : OnPreventRepeatedClickListener(delay) {
    override fun onPreventClick(v: View?) {
        if (v == null) {
            uploadNullPointerException()
        }
        //当前已是礼物TAB时不重复处理
        if (dialog.GiftMode != 0) {
            // Mode 0 is the value checked above, so once it is set, a second click on this tab
            // does nothing.
            dialog.GiftMode = 0
            dialog.giftView.showGifts()
            // The amount shown resets to 1 each time this listener switches to the gift tab.
            dialog.findViewById<TextView>(R.id.tvNumber).text = "1"
            dialog.findViewById<TextView>(R.id.tvGiftTitle)
                .setTextColor(dialog.color_FE6284)
            dialog.findViewById<View>(R.id.vGiftTitle).setShow(true)
            dialog.findViewById<TextView>(R.id.tvBagTitle)
                .setTextColor(dialog.color_999999)
            dialog.findViewById<View>(R.id.vBagTitle).setShow(false)
            dialog.findViewById<TextView>(R.id.tvPackageTitle)
                .setTextColor(dialog.color_999999)
            dialog.findViewById<View>(R.id.vPackageTitle).setShow(false)
            // The ivUp arrow is shown and the send-all button is hidden while this tab is active.
            dialog.findViewById<ImageView>(R.id.ivUp).setShow(true)
            dialog.findViewById<TextView>(R.id.tvSendAll).hide()
        }
    }
}
