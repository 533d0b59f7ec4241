/*
 * Closes whichever half-screen panel the audio room activity is currently showing.
 */
package com.zalrorel.winkchat.view.audio.room

import android.view.View
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException

class CloseFragmentClickListener(v: View, time: Int, interval: Int,
                                 private val activity: AudioRoomActivity)
    : OnPreventRepeatedClickListener(interval) {

    override fun onPreventClick(v: View?) {
        if (v == null) {
            uploadNullPointerException()
        }
        // The vice-seat panel has its own hide path. Any other tag, including a null one, falls
        // through to removeHalfFragment.
        if (activity.curFragmentTag == "viceSeat") {
            activity.hideViceSeatOpenFragment()
        } else {
            activity.removeHalfFragment()
        }
    }

}
