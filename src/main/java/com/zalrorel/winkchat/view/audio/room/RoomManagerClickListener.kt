/*
 * Opens the room manager dialog, but only when the shared RoomInfoManager instance exists and
 * reports a successful room entry.
 */
package com.zalrorel.winkchat.view.audio.room

import android.view.View
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.audio.room.manager.RoomInfoManager

class RoomManagerClickListener(v: View, time: Int, interval: Int,
                               private val activity: AudioRoomActivity)
    : OnPreventRepeatedClickListener(interval) {

    override fun onPreventClick(v: View?) {
        if (v == null) {
            uploadNullPointerException()
        }
        val roomInfoManager =
            RoomInfoManager.getInstance()
        // If room entry has not succeeded, or no manager instance exists, the tap is ignored
        // without any message.
        if (roomInfoManager != null && roomInfoManager.isEnterRoomSuccess) {
            activity.showRoomManagerDialog()
        }
    }

}
