/*
 * Throttled click listener whose only action is reporting a null clicked view; a click with a real
 * view does nothing at all.
 */
package com.zalrorel.winkchat.view.fragment

import android.view.View
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException

internal class RootNoOpClickListener(private val view: View, private val time: Int,delay:Int) : OnPreventRepeatedClickListener(delay){
    override fun onPreventClick(v: View?) {
        if (v==null){
            uploadNullPointerException()
        }
    }
}
