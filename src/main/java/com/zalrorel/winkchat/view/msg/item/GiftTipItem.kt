/*
 * Binds a gift-tip row that takes no space in the list, because its layout is shrunk to zero width
 * and height. Its gift_tip_btn still reports throttled clicks to the item listener, together with
 * the bound message.
 */
package com.zalrorel.winkchat.view.msg.item

import android.content.Context
import android.view.View
import android.widget.TextView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.listener.OnBindingItemClickListener
import com.zalrorel.winkchat.listener.OnLongClickListener
import com.zalrorel.winkchat.model.beans.Msg
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException

/**
 * 礼物提示消息：条目尺寸置零，点击 gift_tip_btn 时回调点击监听
 */
class GiftTipItem(
    context: Context,
    itemView: View,
    onItemClickListener: OnBindingItemClickListener,
    onLongClickListener: OnLongClickListener
)
    : P2PViewHolder(context, itemView,onItemClickListener, onLongClickListener){

    override fun setData(msgList: MutableList<Msg>, position: Int) {
        super.setData(msgList, position)

        // The existing params are changed and then assigned back so the view requests a new
        // layout. layoutParams must already be non-null when binding.
        itemView.layoutParams = itemView.layoutParams.apply {
            height = 0
            width = 0
        }

        // Repeated taps are throttled with an interval of 500. If the button is absent, no
        // listener is attached.
        itemView.findViewById<TextView>(R.id.gift_tip_btn)?.setOnClickListener(object: OnPreventRepeatedClickListener(500){
            override fun onPreventClick(v: View?) {
                if (v == null) uploadNullPointerException()
                onItemClickListener?.onClicked(itemView.findViewById<TextView>(R.id.gift_tip_btn), msg)
            }
        })
    }
}
