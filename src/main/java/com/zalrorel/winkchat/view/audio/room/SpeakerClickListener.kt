/*
 * A debounced click handler for the speaker button. It flips the button's selected state, shows a
 * toast, and mutes or unmutes all remote audio to match. It then calls
 * handlerMicroAndSpeakerStatus.
 */
package com.zalrorel.winkchat.view.audio.room

import android.view.View
import android.widget.ImageView

import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.audio.room.manager.RtcCapabilitiesManager

class SpeakerClickListener(
    private val view: View,
    time: Int,
    private val interval: Int,
    private val activity: BaseAudioRoomActivity
) :
    OnPreventRepeatedClickListener(interval) {
    override fun onPreventClick(v: View?) {
        if (v == null) uploadNullPointerException()
        activity.findViewById<ImageView>(R.id.speaker).apply {
            // Selected means sound off: the toast uses Live_VolumeClose and muteAllRemoteAudio
            // gets true.
            isSelected = !activity.findViewById<ImageView>(R.id.speaker).isSelected
            activity.showCustomToast(if (activity.findViewById<ImageView>(R.id.speaker).isSelected)R.string.Live_VolumeClose.toText()else R.string.Live_VolumeOpen.toText())
            // The view is looked up again on each read, but every lookup finds the same
            // R.id.speaker view, so each one sees the state just set.
            RtcCapabilitiesManager.muteAllRemoteAudio(activity.findViewById<ImageView>(R.id.speaker).isSelected)
        }
        activity.handlerMicroAndSpeakerStatus()
    }
}
