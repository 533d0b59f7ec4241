/*
 * Binds a gift message into a left-side chat row. After the base holder binds the shared row
 * state, it reads the message's custom data as a gift attachment. It routes clicks on the gift
 * image to the item click listener and gives the gift layout the holder's touch and long-press
 * handlers. It then fills the description text and loads the thumbnail.
 */
package com.zalrorel.winkchat.view.msg.item

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.listener.OnBindingItemClickListener
import com.zalrorel.winkchat.listener.OnLongClickListener
import com.zalrorel.winkchat.model.beans.Msg
import com.zalrorel.winkchat.model.extension.GiftPresenterAttachment
import com.zalrorel.winkchat.utils.extend.loadUrl

class LeftGiftItem(context: Context, itemView: View, onItemClickListener: OnBindingItemClickListener, onLongClickListener: OnLongClickListener) : P2PViewHolder(context, itemView, onItemClickListener, onLongClickListener) {
    override fun setData(msgList: MutableList<Msg>, position: Int) {
        super.setData(msgList, position)

        // The safe cast gives null when customData is another type, so the lines below fall back
        // to defaults instead of throwing.
        val attachment = msg?.customData as? GiftPresenterAttachment
        itemView.findViewById<ImageView>(R.id.left_donte_gift_img).setOnClickListener {
            onItemClickListener?.onClicked(itemView.findViewById(R.id.left_donte_gift_img), msg)
        }
        itemView.findViewById<LinearLayout>(R.id.left_donte_gift_layout).setOnTouchListener(viewStartTouchListener)
        itemView.findViewById<LinearLayout>(R.id.left_donte_gift_layout).setOnLongClickListener(longClickListener)

        // A missing amount becomes 0 and is then raised to at least 1, so amounts of null, 0 or -3
        // all show 1, while 5 shows 5. A null giftName is passed to the format as it is.
        itemView.findViewById<TextView>(R.id.giftDesc).text = context.getString(R.string.Balance_ReiceveGift, (attachment?.amount
                ?: 0).coerceAtLeast(1), attachment?.giftName)
        itemView.findViewById<ImageView>(R.id.left_donte_gift_img).loadUrl(msg?.thumb
                ?: null, R.mipmap.icon_img)
    }

}
