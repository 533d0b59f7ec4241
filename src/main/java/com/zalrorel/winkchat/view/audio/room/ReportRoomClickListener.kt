/*
 * Opens the report screen for the current room on click, building the Intent with
 * ReportActivity.Builder using scene "room" and the room id.
 */
package com.zalrorel.winkchat.view.audio.room

import android.view.View

import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.isEmpty
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.report.ReportActivity

class ReportRoomClickListener(
    private val view: View,
    time: Int,
    intervalTime: Int,
    private val activity: BaseAudioRoomActivity,
) : OnPreventRepeatedClickListener(intervalTime) {

    override fun onPreventClick(v: View?) {
        if (v == null) {
            uploadNullPointerException()
        }
        val roomId = activity.roomId
        // Nothing is opened when the room id is empty; otherwise the id is converted with toLong()
        // to become the scene id.
        if (!roomId.isEmpty()) {
            activity.startActivity(ReportActivity.Builder().setAccount("").setScene("room").setSceneId(roomId.toLong()).setChatRoom(true).build(activity))

        }
    }

}
