/*
 * Opens the room invite dialog on each tap, built from the activity's chatRoomInfo and shown
 * through its support fragment manager; a null view is reported first and does not stop this.
 */
package com.zalrorel.winkchat.view.audio.room

import android.view.View

import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.audio.room.dialog.RoomInviteDialog

class InviteClickListener (v: View, time: Int, private val interval :Int, private val activity: AudienceAudioRoomActivity) :
    OnPreventRepeatedClickListener(interval) {
    override fun onPreventClick(v: View?) {
        if (v == null) {
            uploadNullPointerException()
        }
        RoomInviteDialog.createInstance(activity.chatRoomInfo).show(activity.supportFragmentManager);
    }
}
