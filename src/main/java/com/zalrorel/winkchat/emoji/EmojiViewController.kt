/*
 * Contract for closing an emoji view, either at once or with a time value.
 */
package com.zalrorel.winkchat.emoji

interface EmojiViewController {
    fun dismiss()
    fun dismiss(time: Long)
}
