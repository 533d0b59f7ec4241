/*
 * Opens the audio room's chat by calling activity.showChat. A null clicked view is reported but
 * does not stop the call.
 */
package com.zalrorel.winkchat.view.audio.room

import android.view.View
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException

class ShowChatClickListener(v: View, time: Int, interval: Int,
                            private val activity: AudioRoomActivity)
    : OnPreventRepeatedClickListener(interval) {

    override fun onPreventClick(v: View?) {
        if (v == null) {
            uploadNullPointerException()
        }
        activity.showChat()
    }

}
