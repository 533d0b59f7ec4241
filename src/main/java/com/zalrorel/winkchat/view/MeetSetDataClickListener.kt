/*
 * A click listener built on OnPreventRepeatedClickListener with the given delay that asks
 * MeetFragment to fetch meet users; a null view is reported first, yet loading still proceeds.
 */
package com.zalrorel.winkchat.view

import android.view.View
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException

class MeetSetDataClickListener(
    private val v: View,
    private val time: Int,
    delay: Int,
    private val fragment: MeetFragment
) : OnPreventRepeatedClickListener(delay) {

    override fun onPreventClick(v1: View?) {
        if (v1 == null) {
            uploadNullPointerException()
        }
        fragment.getMeetUsers()
    }
}
