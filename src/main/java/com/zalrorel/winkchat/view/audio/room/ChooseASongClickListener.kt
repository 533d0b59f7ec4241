/*
 * Opens the song-choosing screen from the audio room with a plain startActivity, so no result
 * comes back to this listener. The interval goes to the repeat-click base class.
 */
package com.zalrorel.winkchat.view.audio.room

import android.content.Intent
import android.view.View
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException

class ChooseASongClickListener(v: View, time: Int, interval: Int,
                               private val activity: AudioRoomActivity)
    : OnPreventRepeatedClickListener(interval) {

    override fun onPreventClick(v: View?) {
        if (v == null) {
            uploadNullPointerException()
        }
        val intent = Intent(activity, ChooseASongActivity::class.java)
        activity.startActivity(intent)
    }

}
