package com.zalrorel.winkchat.emoji

import android.widget.ImageView

/**
 * Holder for custom emoji, with the ImageView exposed as v.
 */
class DiyEmojiAdapterVH(val v: ImageView) : EmojiViewHolder(v) {
    init {
        // Marks this holder as a custom (DIY) emoji item
        type = 1
    }
}
