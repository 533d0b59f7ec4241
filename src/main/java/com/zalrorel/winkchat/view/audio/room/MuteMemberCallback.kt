/*
 * Confirm-dialog callback. The right button marks the given user muted in the chat room through
 * RoomInfoManager, and the left button does nothing.
 */
package com.zalrorel.winkchat.view.audio.room

import com.zalrorel.winkchat.model.beans.UserInfo
import com.zalrorel.winkchat.view.audio.room.dialog.RoomConfirmDialog
import com.zalrorel.winkchat.view.audio.room.manager.RoomInfoManager

class MuteMemberCallback(private val userInfo: UserInfo): RoomConfirmDialog.ButtonClickCallback {

    override fun onLeftButtonClick() {

    }

    override fun onRightButtonClick() {
        RoomInfoManager.getInstance()?.markChatRoomMuted(userInfo.id)
    }
}
