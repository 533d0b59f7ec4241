/*
 * Binds a received-gift message into a left-side row. After the base binding, it reads the custom
 * data as a receive-gift attachment. It fills the description from the attachment's own content
 * builder and loads the preview image, center-cropped, with a placeholder. This item sets no click
 * handlers of its own.
 */
package com.zalrorel.winkchat.view.msg.item

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.listener.OnBindingItemClickListener
import com.zalrorel.winkchat.listener.OnLongClickListener
import com.zalrorel.winkchat.model.beans.Msg
import com.zalrorel.winkchat.model.extension.GiftReceiveAttachment
import com.zalrorel.winkchat.utils.extend.loadUrlNew
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum

class LeftReceiveGiftItem(
    context: Context, itemView: View,
    onItemClickListener: OnBindingItemClickListener, onLongClickListener: OnLongClickListener
) : P2PViewHolder(context, itemView, onItemClickListener, onLongClickListener) {
    override fun setData(msgList: MutableList<Msg>, position: Int) {
        super.setData(msgList, position)
        // The safe cast gives null for any other attachment type, which leaves a null description
        // and a null image URL.
        val attachment = msg?.customData as? GiftReceiveAttachment
        itemView.findViewById<TextView>(R.id.giftDesc).text = attachment?.getContent(
            context,
            MsgDirectionEnum.In
        )
        itemView.findViewById<ImageView>(R.id.left_donte_gift_img).loadUrlNew(
            attachment?.item_preview_url ?: null,
            centerCrop = true,
            placeholder = R.mipmap.icon_img
        )
    }
}
