/*
 * Leaves the audio room through RoomUtils.leaveRoom on click, passing a lambda that puts up a
 * loading dialog on the room activity.
 */
package com.zalrorel.winkchat.view.audio.room

import android.view.View

import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.utils.DialogUtil
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.audio.room.util.RoomUtils

class LeaveRoomClickListener(
    private val view: View,
    time: Int,
    intervalTime: Int,
    private val activity: BaseAudioRoomActivity,
) : OnPreventRepeatedClickListener(intervalTime) {

    override fun onPreventClick(v: View?) {
        // A missing click target is only reported; the click is still handled
        if (v == null) {
            uploadNullPointerException()
        }
        // The lambda only builds and shows the dialog, and RoomUtils.leaveRoom decides when it
        // runs.
        RoomUtils.leaveRoom(activity, {
            // The dialog is stored on activity.loadingDialog rather than in a local, so it lives
            // on the room activity.
            activity.loadingDialog = DialogUtil.showLoadingDialog(activity, activity.getString(R.string.Live_LeavingLivingRoom))
            // setCancelable(false) keeps the user from cancelling the dialog while the room is
            // being left.
            activity.loadingDialog?.setCancelable(false)
            activity.loadingDialog?.show()
        })
    }

}
