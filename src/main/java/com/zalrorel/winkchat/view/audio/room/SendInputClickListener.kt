/*
 * Sends the activity's input message on every click, with no repeat guard.
 */
package com.zalrorel.winkchat.view.audio.room

import android.view.View

class SendInputClickListener(private val activity: AudienceAudioRoomActivity): View.OnClickListener {
    override fun onClick(v: View?) {
        activity.sendInputMessage()
    }
}
