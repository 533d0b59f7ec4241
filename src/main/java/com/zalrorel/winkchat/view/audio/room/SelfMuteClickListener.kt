/*
 * A debounced click handler that toggles the user's own microphone mute through the activity, then
 * calls handlerMicroAndSpeakerStatus.
 */
package com.zalrorel.winkchat.view.audio.room

import android.view.View

import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException

class SelfMuteClickListener(
    private val view: View,
    time: Int,
    private val interval: Int,
    private val activity: BaseAudioRoomActivity
) :
    OnPreventRepeatedClickListener(interval) {
    override fun onPreventClick(v: View?) {
        // A null view is reported, but the toggle still runs.
        if (v == null) uploadNullPointerException()
        activity.selfMuteUnmuteMicr()
        activity.handlerMicroAndSpeakerStatus()
    }
}
