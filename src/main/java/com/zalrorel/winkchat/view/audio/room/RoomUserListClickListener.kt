/*
 * Opens the room's user list on click through RoomUserListActivity.Builder, passing the room id
 * and 1.
 */
package com.zalrorel.winkchat.view.audio.room

import android.view.View

import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException

class RoomUserListClickListener(
    private val view: View,
    time: Int,
    intervalTime: Int,
    private val activity: BaseAudioRoomActivity,
) : OnPreventRepeatedClickListener(intervalTime) {

    override fun onPreventClick(v: View?) {
        if (v == null) {
            uploadNullPointerException()
        }
        with(activity) {
            // The third argument is true only for a manager when the room is not in single mode;
            // with() makes roomId and userStyle resolve on the room activity.
            startActivity(RoomUserListActivity.Builder(roomId, 1, !activity.isSingleMode() && userStyle.isManager).build(activity))
        }
    }

}
