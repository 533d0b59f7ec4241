/*
 * Sends the activity's input message from onPreventClick, the hook of
 * OnPreventRepeatedClickListener, which is built here with the given interval.
 */
package com.zalrorel.winkchat.view.audio.room

import android.view.View
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException

class OnPreventSendClickListener(v: View, time: Int, interval: Int, private val activity: AudienceAudioRoomActivity) : OnPreventRepeatedClickListener(interval) {
    override fun onPreventClick(v: View?) {
        v ?: uploadNullPointerException()
        activity.sendInputMessage()
    }
}
