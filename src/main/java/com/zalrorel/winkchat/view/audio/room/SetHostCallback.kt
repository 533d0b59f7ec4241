/*
 * Confirm-dialog callback. The right button makes the given user a host through RoomInfoManager
 * unless that user is already in its host list. The left button does nothing.
 */
package com.zalrorel.winkchat.view.audio.room

import com.zalrorel.winkchat.model.beans.UserInfo
import com.zalrorel.winkchat.view.audio.room.dialog.RoomConfirmDialog
import com.zalrorel.winkchat.view.audio.room.manager.RoomInfoManager
import com.zalrorel.winkchat.view.audio.room.model.SimpleUser

class SetHostCallback(private val userInfo: UserInfo): RoomConfirmDialog.ButtonClickCallback {

    override fun onLeftButtonClick() {
    }

    override fun onRightButtonClick() {
        val managerList = RoomInfoManager.getInstance()?.hostList
        // Only the id is set on this SimpleUser, so whether it matches depends on how SimpleUser
        // compares.
        if (managerList?.contains(SimpleUser(userInfo.id))!!) {
            return
        }
        RoomInfoManager.getInstance()?.setUserHost(userInfo.id)
    }
}
