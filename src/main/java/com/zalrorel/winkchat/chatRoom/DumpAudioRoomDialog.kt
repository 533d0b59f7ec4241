package com.zalrorel.winkchat.chatRoom

import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.view.BaseActivity
import com.zalrorel.winkchat.view.audio.room.util.RoomUtils
import com.zalrorel.winkchat.view.dialog.ConfirmDialog

/**
 * Offers to go (back) to the voice room roomId that a call result points to; confirming enters it.
 */
object DumpAudioRoomDialog {
    fun show(activity: BaseActivity, roomId: Int) {
        ConfirmDialog.showNormalDialog(activity.supportFragmentManager, activity.getString(R.string.Live_ReturnRoom)) {
            it.dismiss()
            RoomUtils.enterRoom(activity, roomId)
        }
    }
}
