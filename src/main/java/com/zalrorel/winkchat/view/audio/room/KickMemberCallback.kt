/*
 * Confirm-dialog callback. The left button kicks the given user through RoomInfoManager, and the
 * right button does nothing.
 */
package com.zalrorel.winkchat.view.audio.room

import com.zalrorel.winkchat.model.beans.UserInfo
import com.zalrorel.winkchat.view.audio.room.dialog.RoomConfirmDialog
import com.zalrorel.winkchat.view.audio.room.manager.RoomInfoManager

class KickMemberCallback(private val userInfo: UserInfo): RoomConfirmDialog.ButtonClickCallback {

    override fun onRightButtonClick() {
    }

    override fun onLeftButtonClick() {
        RoomInfoManager.getInstance()?.kickMember(userInfo.id)
    }
}
