package com.zalrorel.winkchat.emoji

/**
 * Hears the emoji panel: an emoji picked (its text) or the delete key pressed.
 */
interface EmoticonListener {
    fun onEmoticonClick(emoticon: String)
    fun onEmoticonDelete()
}
