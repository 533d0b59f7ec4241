/*
 * Click handler that passes a back tap to the owning ActivePhotosActivity by calling its
 * monBackPressed, leaving how the screen closes to the activity.
 */
package com.zalrorel.winkchat.module.nearby.item

import android.view.View
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException

class ActivePhotosBackClickListener(v: View, time: Int, time1: Int, private val activity: ActivePhotosActivity) : OnPreventRepeatedClickListener(time1) {

    override fun onPreventClick(v: View?) {
        if (v == null) uploadNullPointerException()

        activity.monBackPressed()
    }
}
