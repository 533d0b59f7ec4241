/*
 * Finishes the VIP activity from a click listener whose base class guards against repeated clicks.
 */
package com.zalrorel.winkchat.view.user

import android.view.View
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException

class VipFinishClickListener(private val view:View, private val time: Int, delay:Int, private val activity:VIPActivity) : OnPreventRepeatedClickListener(delay){
    override fun onPreventClick(v: View?) {
        // Only a null clicked view triggers uploadNullPointerException.
        if (v == null) uploadNullPointerException()
        activity.finish()
    }
}
