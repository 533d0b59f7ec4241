package com.zalrorel.winkchat.view.audio.room.callback

import com.zalrorel.winkchat.view.audio.room.model.HandlerUserType

/**
 * Result of a request on a room member (make or remove host, mute or unmute, kick).
 */
interface HandlerUserListener {
    fun onHandlerUserResult(type: HandlerUserType, success: Boolean, errorMessage: String?)
}
