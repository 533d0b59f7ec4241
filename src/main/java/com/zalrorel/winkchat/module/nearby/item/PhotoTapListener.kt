/*
 * Toggles the preview overlays when a photo is tapped by switching layoutShow and layoutHide to
 * opposite visibility.
 */
package com.zalrorel.winkchat.module.nearby.item

import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.utils.extend.nullSize
import com.zalrorel.winkchat.utils.extend.isShow
import com.zalrorel.winkchat.utils.extend.setShow
import uk.co.senab2.photoview2.PhotoViewAttacher

class PhotoTapListener (private val outer: ActivePhotosPagerAdapter) : PhotoViewAttacher.OnViewTapListener {
    override fun onViewTap(view: View, x: Float, y: Float) {
        // The current visibility of layoutShow is the only state read, and each tap flips it.
        if (outer.activity.findViewById<FrameLayout>(R.id.layoutShow).isShow()){
            outer.activity.findViewById<FrameLayout>(R.id.layoutShow).setShow(false)
            outer.activity.findViewById<LinearLayout>(R.id.layoutHide).setShow(true)
            // layoutHide stays visible only when medias.nullSize() is above 1. With a single item,
            // it is hidden again right after being shown, so both overlays end up hidden.
            if (outer.activity.bean.medias.nullSize() <= 1) {
                outer.activity.findViewById<LinearLayout>(R.id.layoutHide).setShow(false)
            }
        }else{
            outer.activity.findViewById<FrameLayout>(R.id.layoutShow).setShow(true)
            outer.activity.findViewById<LinearLayout>(R.id.layoutHide).setShow(false)
        }
    }

}
