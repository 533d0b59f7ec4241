/*
 * Lists tappable words, each in a TextView row from item_word, and passes the tapped word's text
 * to the listener given at construction.
 */
package com.zalrorel.winkchat.view.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.utils.extend.inflate
import com.zalrorel.winkchat.utils.extend.setViewClick

class VideoChatWordAdapter(val list: List<String>, val listener: (String) -> Unit) : RecyclerView.Adapter<VideoChatWordAdapterVH>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VideoChatWordAdapterVH {
        return VideoChatWordAdapterVH(parent.inflate(R.layout.item_word))
    }

    override fun onBindViewHolder(h: VideoChatWordAdapterVH, position: Int) {
        h.tv.text = list[position]
        // The click callback's argument is used as an index into list, so the listener receives
        // the word stored at that position.
        setViewClick(h, h.tv) {
            listener(list[it])
        }
    }

    override fun getItemCount(): Int {
        return list.size
    }
}
