/*
 * Click handler that passes the activity's bean to its showMore, reading the bean at tap time
 * rather than when the listener is built.
 */
package com.zalrorel.winkchat.module.nearby.item

import android.view.View
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException

class ActivePhotosMoreClickListener(v: View, time: Int, time1: Int, private val activity: ActivePhotosActivity) : OnPreventRepeatedClickListener(time1) {
    override fun onPreventClick(v: View?) {
        if (v == null) uploadNullPointerException()

        activity.showMore(activity.bean)
    }

}
