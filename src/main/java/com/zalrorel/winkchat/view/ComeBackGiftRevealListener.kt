/*
 * Turns the gift dialog from its intro state into its content state on click. It hides the
 * animation, the get-gift button and the tips, and shows the close icon and the content. It then
 * scales the content in and reveals the go-to-bag button once that animation ends.
 */
package com.zalrorel.winkchat.view

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.setShow
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.opensource.svgaplayer.SVGAImageView

class ComeBackGiftRevealListener(view: View, time: Int, interval: Int, val mainHomeActivity: MainHomeActivity, val dialogView: View) :
    OnPreventRepeatedClickListener(interval) {
    override fun onPreventClick(v: View?) {
        // A null view is reported but the reveal still runs, since only dialogView is used.
        if (v == null) {
            uploadNullPointerException()
        }
        // All lookups go through dialogView, so the clicked view v plays no part in the switch.
        dialogView.findViewById<SVGAImageView>(R.id.animView).visibility = View.GONE
        dialogView.findViewById<TextView>(R.id.tvGetGift).visibility = View.GONE
        dialogView.findViewById<TextView>(R.id.tvTips).visibility = View.GONE
        dialogView.findViewById<ImageView>(R.id.ivClose).visibility = View.VISIBLE
        dialogView.findViewById<ConstraintLayout>(R.id.contentView).visibility = View.VISIBLE
        // The go-to-bag button stays hidden until the scale animation calls back. This keeps it
        // from appearing before the content has finished growing.
        mainHomeActivity.startScaleAnimation(dialogView.findViewById<ConstraintLayout>(R.id.contentView)){
            dialogView.findViewById<TextView>(R.id.tvGotoGiftBag).setShow(true)
        }
    }
}
