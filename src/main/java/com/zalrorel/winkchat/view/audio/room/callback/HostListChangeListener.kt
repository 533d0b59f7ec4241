package com.zalrorel.winkchat.view.audio.room.callback

/**
 * A user was added to (isAdd) or removed from the room's host list.
 */
interface HostListChangeListener {
    fun onHostListChange(isAdd: Boolean, userId: String)
}
