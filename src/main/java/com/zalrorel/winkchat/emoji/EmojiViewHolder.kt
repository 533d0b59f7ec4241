/*
 * Base RecyclerView holder for emoji cells, with an int type tag and string data.
 */
package com.zalrorel.winkchat.emoji

import android.view.View
import androidx.recyclerview.widget.RecyclerView

open class EmojiViewHolder(v: View) : RecyclerView.ViewHolder(v) {

    var type = 0
    var data: String = ""
}
