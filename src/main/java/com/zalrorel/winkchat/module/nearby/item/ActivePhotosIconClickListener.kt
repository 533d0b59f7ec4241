/*
 * Click handler that calls playVideo on the fragment held by an ActivePhotosInitView, so tapping
 * the icon starts the video as the play button does.
 */
package com.zalrorel.winkchat.module.nearby.item

import android.view.View
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException

class ActivePhotosIconClickListener(v: View, time: Int, time1: Int, private val activity: ActivePhotosInitView) : OnPreventRepeatedClickListener(time1) {
    override fun onPreventClick(v: View?) {
        if (v == null) uploadNullPointerException()

        activity.fragment.playVideo()
    }

}
