/*
 * Click handler that starts video playback by calling playVideo on the fragment held by an
 * ActivePhotosInitView, the same action as the icon listener.
 */
package com.zalrorel.winkchat.module.nearby.item

import android.view.View
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException

class ActivePhotosPlayClickListener(v: View, time: Int, time1: Int, private val activity: ActivePhotosInitView) : OnPreventRepeatedClickListener(time1) {
    override fun onPreventClick(v: View?) {
        if (v == null) uploadNullPointerException()

        activity.fragment.playVideo()
    }

}
