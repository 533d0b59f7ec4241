package com.zalrorel.winkchat.view.audio.room.callback

import com.zalrorel.winkchat.model.beans.UserInfo

/**
 * Time to show the "follow the owner" prompt for the room owner user.
 */
interface RoomFollowMsgCallback {
    fun showFollowMsg(user: UserInfo)
}
