/*
 * Binds a gift-membership message. The attachment's title and message fill the title and desc
 * views. Throttled taps on msg_content are passed to the item listener together with the message
 * at this position.
 */
package com.zalrorel.winkchat.view.msg.item

import android.content.Context
import android.view.View
import android.widget.TextView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.listener.OnBindingItemClickListener
import com.zalrorel.winkchat.listener.OnLongClickListener
import com.zalrorel.winkchat.model.beans.Msg
import com.zalrorel.winkchat.model.extension.GiveVipAttachment
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException

/**
 * 赠送会员消息
 */
class GiveMsgChatItem(
    context: Context,
    itemView: View,
    onItemClickListener: OnBindingItemClickListener,
    onLongClickListener: OnLongClickListener
)
    : P2PViewHolder(context, itemView,onItemClickListener,onLongClickListener){

    override fun setData(msgList_: MutableList<Msg>, position_: Int) {
        super.setData(msgList_, position_)

        val msg = msgList_[position_]
        // Any other customData type fails here with ClassCastException, so only give-VIP messages
        // may use this holder.
        val attachment = msg.customData as GiveVipAttachment

        // When data is null, both TextViews receive null and show empty text.
        itemView.findViewById<TextView>(R.id.title).text = attachment.data?.title
        itemView.findViewById<TextView>(R.id.desc).text = attachment.data?.message
        val content = itemView.findViewById<View>(R.id.msg_content)
        content.setOnClickListener(object: OnPreventRepeatedClickListener(500){
            override fun onPreventClick(v: View?) {
                if (v == null) uploadNullPointerException()
                // The local msg taken from this position is passed, not the base-class property.
                onItemClickListener?.onClicked(content, msg)
            }
        })

    }
}
