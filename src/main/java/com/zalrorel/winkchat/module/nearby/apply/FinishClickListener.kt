/*
 * Closes DynamicDetailActivity on a debounced tap; a null view is passed to
 * uploadNullPointerException before finish is called.
 */
package com.zalrorel.winkchat.module.nearby.apply

import android.view.View
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException

class FinishClickListener(
    private val view: View,
    private val time: Int,
    delay: Int,
    private val activity: DynamicDetailActivity
) : OnPreventRepeatedClickListener(delay) {

    override fun onPreventClick(v: View?) {
        v ?: uploadNullPointerException()
        activity.finish()
    }
}
