/*
 * Opens the all-rank list screen from the audio room activity on click; only the interval value
 * reaches the base click listener.
 */
package com.zalrorel.winkchat.view.audio.room

import android.content.Intent
import android.view.View

import com.zalrorel.winkchat.chatRoom.AllRankListActivity
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException

class AllRankListClickListener(
    private val view: View,
    time: Int,
    intervalTime: Int,
    private val activity: BaseAudioRoomActivity,
) : OnPreventRepeatedClickListener(intervalTime) {

    override fun onPreventClick(v: View?) {
        if (v == null) {
            uploadNullPointerException()
        }
        // No extras are put on this Intent, so the list screen gets no room id from here.
        activity.startActivity(Intent(activity, AllRankListActivity::class.java).apply {
        })
    }

}
