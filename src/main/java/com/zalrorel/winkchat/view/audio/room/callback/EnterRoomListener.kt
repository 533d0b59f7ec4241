package com.zalrorel.winkchat.view.audio.room.callback

/**
 * Result of entering a room, from the enter/exit manager.
 */
interface EnterRoomListener {
    /**
     * @param code the enter result code
     * @param cause the tip shown for a failed entry, if any
     */
    fun onEnterRoomResult(code: Int, cause: String?)
}
