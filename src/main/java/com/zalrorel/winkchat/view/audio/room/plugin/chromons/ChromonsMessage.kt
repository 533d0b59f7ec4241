package com.zalrorel.winkchat.view.audio.room.plugin.chromons

import com.zalrorel.winkchat.view.audio.room.model.MessageContent

/**
 * Carries the result string as given; its type is always 100.
 */
class ChromonsMessage(val result:String) : MessageContent() {
    // Message type identifier for this content
    val type: Int = 100
}
