/*
 * Handles a click in TeamChatFragment by asking the fragment's host activity to handle a back
 * press, passing the interval on to OnPreventRepeatedClickListener.
 */
package com.zalrorel.winkchat.chatgroup.fragment

import android.view.View
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException

class BackPressClickListener(val view: View, val time: Int, interval: Int,val fragment: TeamChatFragment) : OnPreventRepeatedClickListener(
    interval
) {

    override fun onPreventClick(v: View?) {
        if (v==null){
            uploadNullPointerException()
        }
        // This runs even when v is null, and the ?. call skips it when no activity is attached.
        fragment.activity?.onBackPressed()
    }
}
