/*
 * When the package tab is clicked, switches the gift dialog to mode 2: shows the package list,
 * resets the quantity to 1, and clears the package red dot both on screen and in stored
 * preferences. It also highlights the package title and underline and shows the up arrow and the
 * send-all button. A repeat click on the active tab changes nothing.
 */
package com.zalrorel.winkchat.module.gift

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.utils.SPFileName
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.setShow
import com.zalrorel.winkchat.utils.extend.show
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.utils.writeSP

/**
 * 礼物弹窗切换TAB监听-礼包
 */
class PackageTabClickListener(
    private val view: View,
    time: Int,
    delay: Int,
    private val dialog: GiftDialog
) : OnPreventRepeatedClickListener(delay) {
    override fun onPreventClick(v: View?) {
        if (v == null) {
            // A null view is only reported. The switch still runs.
            uploadNullPointerException()
        }
        if (dialog.GiftMode != 2) {
            dialog.GiftMode = 2
            dialog.giftView.showPackages()
            dialog.findViewById<TextView>(R.id.tvNumber).text = "1"
            // Persists the cleared red-dot flag, so it stays off the next time the dialog opens.
            writeSP(SPFileName.RED, "gift_package" to false)
            dialog.findViewById<View>(R.id.vRed).setShow(false)
            dialog.findViewById<TextView>(R.id.tvGiftTitle)
                .setTextColor(dialog.color_999999)
            dialog.findViewById<View>(R.id.vGiftTitle).setShow(false)
            dialog.findViewById<TextView>(R.id.tvBagTitle)
                .setTextColor(dialog.color_999999)
            dialog.findViewById<View>(R.id.vBagTitle).setShow(false)
            dialog.findViewById<TextView>(R.id.tvPackageTitle)
                .setTextColor(dialog.color_FE6284)
            dialog.findViewById<View>(R.id.vPackageTitle).setShow(true)
            dialog.findViewById<ImageView>(R.id.ivUp).setShow(true)
            // Send-all becomes visible here. The bag and gift tabs hide it again when they are
            // opened.
            dialog.findViewById<TextView>(R.id.tvSendAll).show()
            // This only ever enables send-all and never disables it. If the condition fails, the
            // previous enabled state stays.
            if ((dialog.isSingleMode || !dialog.isAudioRoom) && dialog.giftView.currPackageGiftNumber > 0)
                dialog.findViewById<TextView>(R.id.tvSendAll).isEnabled = true
        }
    }

}
