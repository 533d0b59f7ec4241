/*
 * Binds a system tip row. The message's showContent is rendered as HTML into the label, and a
 * click anywhere on the tip block is forwarded, with the message, to the item click listener.
 */
package com.zalrorel.winkchat.view.msg.item

import android.content.Context
import android.text.Html
import android.view.View
import android.widget.TextView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.listener.OnBindingItemClickListener
import com.zalrorel.winkchat.listener.OnLongClickListener
import com.zalrorel.winkchat.model.beans.Msg
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException

class SystemTipItem(
    context: Context, itemView: View,
    onItemClickListener: OnBindingItemClickListener,
    onLongClickListener: OnLongClickListener
) : P2PViewHolder(context, itemView, onItemClickListener, onLongClickListener) {

    override fun setData(msgList: MutableList<Msg>, position: Int) {
        super.setData(msgList, position)

        // Html.fromHtml turns tags in showContent into styled text instead of showing them
        // literally.
        itemView.findViewById<TextView>(R.id.system_tip_label).text =
            Html.fromHtml(msg?.showContent)

        /**
         * Adjusted for clicking on the whole block
         */
        val tipLayout = itemView.findViewById<View>(R.id.system_tip_layout)
        tipLayout.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                // A null view is only reported, and the click is still forwarded; it is skipped
                // only when no item listener is set.
                if (v == null) uploadNullPointerException()
                onItemClickListener?.onClicked(tipLayout, msg)
            }

        })
    }
}
