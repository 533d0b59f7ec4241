/*
 * Keeps a typed reference to each row's `TextView` for `NativeEmojiAdapter`.
 */
package com.zalrorel.winkchat.emoji

import android.widget.TextView

class NativeEmojiAdapterVH(val v: TextView) : EmojiViewHolder(v)
