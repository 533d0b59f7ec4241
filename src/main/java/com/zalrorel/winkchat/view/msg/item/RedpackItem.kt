/*
 * Shows a red packet message, using the attachment text and pick_id from the message's custom
 * data. setData runs the base binding first, so the packet layout gets the freshly rebuilt
 * longClickListener and the touch recorder. The packet's state comes from a shared map keyed by
 * pick_id; the map is loaded once from the cache and written back only when update is called.
 */
package com.zalrorel.winkchat.view.msg.item

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.cache.CacheManager
import com.zalrorel.winkchat.listener.OnBindingItemClickListener
import com.zalrorel.winkchat.listener.OnLongClickListener
import com.zalrorel.winkchat.model.beans.Msg
import com.zalrorel.winkchat.model.extension.RedpacketAttachment
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.lazyNONE
import com.zalrorel.winkchat.utils.extend.setBackgroundEx
import com.zalrorel.winkchat.utils.extend.toSizeSpan
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException

class RedpackItem(
        context: Context,
        itemView: View,
        onItemClickListener: OnBindingItemClickListener,
        onLongClickListener: OnLongClickListener
) :
        P2PViewHolder(context, itemView, onItemClickListener, onLongClickListener) {
    override fun setData(msgList: MutableList<Msg>, position: Int) {
        super.setData(msgList, position)
        val msg = msgList[position]
        // Throws ClassCastException if the custom data is not a RedpacketAttachment, so this
        // holder must only be bound to red packet messages.
        val redpacketAttachment = msg.customData as RedpacketAttachment
        itemView.findViewById<LinearLayout>(R.id.redpacket_layout).setOnLongClickListener(
            longClickListener
        )
        itemView.findViewById<LinearLayout>(R.id.redpacket_layout)
            .setOnTouchListener(viewStartTouchListener)
        itemView.findViewById<TextView>(R.id.tvRedContent).text = redpacketAttachment.txt


        // A value of 1 means received and 2 means expired. An id missing from the map yields null
        // and falls to the default title with the other background.
        when (pickedMap[redpacketAttachment.pick_id]) {
            1 -> {
                itemView.findViewById<LinearLayout>(R.id.redpacket_image).setBackgroundEx("#FF8282-4")
                val content =
                    context.getString(com.zalrorel.winkchat.R.string.Balance_RegBagTitle) + "\n" + context.getString(
                        com.zalrorel.winkchat.R.string.Task_Received
                    )
                itemView.findViewById<TextView>(R.id.tvTitle).apply {
                    // The span runs from the line break to the end, so the status line is drawn at
                    // 0.75 of the title size.
                    val index = content.indexOf("\n")
                    text = content.toSizeSpan(index..content.length, 0.75f)
                }
            }
            2 -> {
                itemView.findViewById<LinearLayout>(R.id.redpacket_image).setBackgroundEx("#FF8282-4")
                val content =
                    context.getString(com.zalrorel.winkchat.R.string.Balance_RegBagTitle) + "\n" + context.getString(
                        com.zalrorel.winkchat.R.string.VIP_ReceiveExpired
                    )

                itemView.findViewById<TextView>(R.id.tvTitle).apply {
                    val index = content.indexOf("\n")
                    text = content.toSizeSpan(index..content.length, 0.75f)
                }
            }
            else -> {
                itemView.findViewById<LinearLayout>(R.id.redpacket_image).setBackgroundEx("#FF4545-4")
                itemView.findViewById<TextView>(R.id.tvTitle).text =
                    context.getString(com.zalrorel.winkchat.R.string.Balance_RegBagTitle)

            }

        }
        itemView.findViewById<LinearLayout>(R.id.redpacket_layout)
            .setOnClickListener(object : OnPreventRepeatedClickListener(500) {
                override fun onPreventClick(v: View?) {
                    v ?: uploadNullPointerException()
                    // Forwards the packet layout and the message bound in this call to the item
                    // listener.
                    onItemClickListener?.onClicked(
                        itemView.findViewById<LinearLayout>(R.id.redpacket_layout), msg
                    )
                }
            })

    }

    companion object {
        /**
         * Loaded on first access from the cache entry "redpackMap", or an empty map if nothing is
         * stored. Changes stay in memory until update writes the whole map back under the same
         * key.
         */
        val pickedMap by lazyNONE {
            CacheManager.get<HashMap<Long,Int>>("redpackMap") ?: hashMapOf()
        }
        fun update(){
            CacheManager.put("redpackMap",pickedMap)
        }
    }
}
