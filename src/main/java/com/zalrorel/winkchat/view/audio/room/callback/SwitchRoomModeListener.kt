package com.zalrorel.winkchat.view.audio.room.callback

/**
 * Switching the room between single and multi-seat mode.
 */
interface SwitchRoomModeListener {
    /** The room's mode changed (told by the room event). */
    fun onSwitchRoomMode()

    /** Result of this user's own switch request; cause is the error text on failure. */
    fun switchRoomResult(isSuccess: Boolean, cause: String?)
}
