/*
 * Confirm-dialog callback for one seat: the left button calls IPost.clearMiccharm for the room
 * with index + 1, the seat numbering the other seat callbacks use, and the right button does
 * nothing.
 */
package com.zalrorel.winkchat.view.audio.room

import com.zalrorel.winkchat.model.http.IPost
import com.zalrorel.winkchat.model.http.checkAndGet
import com.zalrorel.winkchat.utils.main
import com.zalrorel.winkchat.view.audio.room.dialog.RoomConfirmDialog

internal class ClearMikeCharmCallback(
    private val activity: AudienceAudioRoomActivity,
    private val index: Int
) : RoomConfirmDialog.ButtonClickCallback {
    override fun onLeftButtonClick() {
        main(activity) {
            IPost.clearMiccharm(
                activity.roomId, index + 1
            ).checkAndGet()
        }
    }

    override fun onRightButtonClick() {
    }
}
