package com.zalrorel.winkchat.module.nearby.item

import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ImageView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.listener.InitView
import com.zalrorel.winkchat.utils.extend.click
import com.zalrorel.winkchat.utils.extend.setShow
import com.zalrorel.winkchat.view.video.VideoPlayFragment

class ActivePhotosInitView (val activity: ActivePhotosActivity, val fragment: VideoPlayFragment) :
        InitView {


    override fun initView(contentView: View) {
        // Hidden at start; ActivePhotosTouchListener then keeps it opposite to layoutShow.
        contentView.findViewById<LinearLayout>(R.id.llBottomBar).setShow(false)

        contentView.findViewById<RelativeLayout>(R.id.rl).setOnClickListener(null)

        // The touch listener returns true for every event, so gestures on rl are handled there.
        contentView.findViewById<RelativeLayout>(R.id.rl).setOnTouchListener(ActivePhotosTouchListener(this, contentView))

        // true for the play button, false for the icon.
        contentView.findViewById<ImageView>(R.id.iv_play).click {
            fragment.onClickFragment(true)
        }
        contentView.findViewById<ImageView>(R.id.iv_icon).click {
            fragment.onClickFragment(false)
        }
    }
}
