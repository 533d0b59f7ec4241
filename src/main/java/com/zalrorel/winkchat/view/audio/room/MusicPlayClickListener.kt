/*
 * Drives play, pause and resume of the room music from one button, using the activity's musicState
 * as a three-value switch.
 */
package com.zalrorel.winkchat.view.audio.room

import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException

class MusicPlayClickListener(v: View, time: Int, interval: Int,
                             private val activity: AudioRoomActivity, private val constraintLayout: ConstraintLayout)
    : OnPreventRepeatedClickListener(interval) {

    override fun onPreventClick(v: View?) {
        if (v == null) {
            uploadNullPointerException()
        }
        // State 0 only sets playIndex to 0 and musicState to 1; it makes no audio call and no icon
        // change. State 1 pauses, sets icon_paly and moves to 2. State 2 resumes, sets icon_sus
        // and moves back to 1. Any other value does nothing.
        when (activity.musicState) {
            0 -> {
                activity.playIndex = 0
                activity.musicState = 1
            }
            1 -> {
                activity.pauseAudio()
                constraintLayout.findViewById<ImageView>(R.id.ivMusicPlay).setImageResource(R.mipmap.icon_paly)
                activity.musicState = 2
            }
            2 -> {
                activity.resumeAudio()
                constraintLayout.findViewById<ImageView>(R.id.ivMusicPlay).setImageResource(R.mipmap.icon_sus)
                activity.musicState = 1
            }
        }
    }

}
