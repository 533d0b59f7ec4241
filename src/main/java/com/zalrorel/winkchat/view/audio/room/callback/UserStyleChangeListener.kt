package com.zalrorel.winkchat.view.audio.room.callback

import com.zalrorel.winkchat.view.audio.room.model.RoomUserStyle

/**
 * The current user's role in the room changed (owner, host, member, muted, guest).
 */
interface UserStyleChangeListener {
    fun onUserStyleChange(style: RoomUserStyle)
}
