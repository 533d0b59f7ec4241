/*
 * Binds an outgoing gift message row. After the base binding, it reads msg's customData as a
 * GiftReceiveAttachment. It shows that attachment's content text and loads its preview image, with
 * icon_img used on error.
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

class RightReceiveGiftItem(context: Context, itemView: View,
                            onItemClickListener: OnBindingItemClickListener,
                            onLongClickListener: OnLongClickListener) : P2PViewHolder(context, itemView, onItemClickListener, onLongClickListener) {

    override fun setData(msgList: MutableList<Msg>, position: Int) {
        super.setData(msgList, position)
        // The safe cast gives null for a missing or different attachment, so the text and URL
        // below become null instead of throwing.
        val gift = msg?.customData as? GiftReceiveAttachment
        // MsgDirectionEnum.Out is always passed, whatever direction msg itself carries.
        itemView.findViewById<TextView>(R.id.giftDesc).text = gift?.getContent(context, MsgDirectionEnum.Out)
        itemView.findViewById<ImageView>(R.id.right_donte_gift_img).loadUrlNew(gift?.item_preview_url, true, errorImgId = R.mipmap.icon_img)
    }

}
