/*
 * Prepares the video player's content view inside ActivePhotosActivity. The bottom bar starts
 * hidden. Taps and drags on the rl container go to ActivePhotosTouchListener instead of a click
 * handler. Both play controls start the fragment's video.
 */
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
        contentView.findViewById<LinearLayout>(R.id.llBottomBar).setShow(false)

        // Drops any click handler, so taps on rl are handled only by the touch listener's own
        // show/hide toggle.
        contentView.findViewById<RelativeLayout>(R.id.rl).setOnClickListener(null)

        contentView.findViewById<RelativeLayout>(R.id.rl).setOnTouchListener(ActivePhotosTouchListener(this, contentView))

        // Both the play button and the icon toggle playback.
        contentView.findViewById<ImageView>(R.id.iv_play).click {
            fragment.playVideo()
        }
        contentView.findViewById<ImageView>(R.id.iv_icon).click {
            fragment.playVideo()
        }
    }
}
