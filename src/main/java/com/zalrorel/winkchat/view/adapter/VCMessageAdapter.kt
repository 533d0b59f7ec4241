/*
 * Shows a chat message list in a RecyclerView. Every item uses the same item_vc_message row and
 * fills either the own-message text or the other party's text plus its optional second text, using
 * the three views held by VCMessageAdapterVH.
 */
package com.zalrorel.winkchat.view.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.utils.extend.inflate
import com.zalrorel.winkchat.utils.extend.setShow

class VCMessageAdapter(val list: List<MessageBean>) : RecyclerView.Adapter<VCMessageAdapterVH>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VCMessageAdapterVH {
        return VCMessageAdapterVH(parent.inflate(R.layout.item_vc_message))
    }

    override fun getItemViewType(position: Int): Int {
        val bean = list[position]
        // 0 marks the user's own message and 1 the other side; onCreateViewHolder ignores this
        // value and inflates the same layout for both.
        return if (!bean.isMe) 1 else 0
    }

    override fun onBindViewHolder(h: VCMessageAdapterVH, i: Int) {
        val bean = list[i]
        if (getItemViewType(i) == 0) {
            h.tvMe.setShow(true)
            h.tvMe.text = bean.message
        } else {
            h.tvOtherParty.setShow(true)
            // The second text view is only requested shown when fyMessage has content.
            h.tvOtherPartyFy.setShow(bean.fyMessage.isNotEmpty())
            h.tvOtherParty.text = bean.message
            h.tvOtherPartyFy.text = bean.fyMessage
        }
    }

    override fun getItemCount(): Int {
        return list.size
    }

}
