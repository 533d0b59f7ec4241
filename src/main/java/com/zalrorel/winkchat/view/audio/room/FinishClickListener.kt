/*
 * Closes the audio room activity on click with a plain finish() and no leave-room step; a null
 * clicked view is reported first.
 */
package com.zalrorel.winkchat.view.audio.room

import android.view.View

import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException

class FinishClickListener(
    private val view: View,
    time: Int,
    intervalTime: Int,
    private val activity: BaseAudioRoomActivity,
) : OnPreventRepeatedClickListener(intervalTime) {

    override fun onPreventClick(v: View?) {
        if (v == null) {
            uploadNullPointerException()
        }
        // finish() runs even when v is null.
        activity.finish()
    }

}
