package com.zalrorel.winkchat.view.audio.room.callback

/**
 * A user was added to (isAdd) or removed from the room's mute list.
 */
interface MuteListChangeListener {
    fun onMuteListChange(isAdd: Boolean, userId: String)
}
