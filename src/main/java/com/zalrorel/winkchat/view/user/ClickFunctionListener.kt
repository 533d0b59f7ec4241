/*
 * Forwards a click on the view it is attached to into a performClick on tv, after
 * OnPreventRepeatedClickListener's filtering with time2.
 */
package com.zalrorel.winkchat.view.user

import android.view.View
import android.widget.TextView
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException

class ClickFunctionListener(
    private val view: View,
    private val time: Int,
    time2: Int,
    private val tv: TextView
) : OnPreventRepeatedClickListener(time2) {
    override fun onPreventClick(v: View?) {
        // A null view is reported through uploadNullPointerException, and tv is still clicked
        // afterwards.
        if (v == null) {
            uploadNullPointerException()
        }
        tv.performClick()
    }
}
