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

class ComeBackGiftRevealListener(view: View, time: Int, interval: Int, val mainHomeActivity: MainHomeActivity, val inlinedView: View) :
    OnPreventRepeatedClickListener(interval) {
    override fun onPreventClick(v: View?) {
        // A null view is reported but the reveal still runs, since only inlinedView is used.
        if (v == null) {
            uploadNullPointerException()
        }
        // Swaps the animation, get button and tips for the close button and gift contents.
        inlinedView.findViewById<SVGAImageView>(R.id.animView).visibility = View.GONE
        inlinedView.findViewById<TextView>(R.id.tvGetGift).visibility = View.GONE
        inlinedView.findViewById<TextView>(R.id.tvTips).visibility = View.GONE
        inlinedView.findViewById<ImageView>(R.id.ivClose).visibility = View.VISIBLE
        inlinedView.findViewById<ConstraintLayout>(R.id.contentView).visibility = View.VISIBLE
        // The go-to-bag link is shown only from the scale animation's callback.
        mainHomeActivity.startScaleAnimation(inlinedView.findViewById<ConstraintLayout>(R.id.contentView)){
            inlinedView.findViewById<TextView>(R.id.tvGotoGiftBag).setShow(true)
        }
    }
}
