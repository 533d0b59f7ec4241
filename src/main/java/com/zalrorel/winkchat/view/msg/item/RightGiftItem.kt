/*
 * Binds an outgoing gift message to its row by filling the gift description, wiring the gift image
 * click and the layout's touch and long-press, and loading the gift thumbnail. The inherited
 * setData call must run first so msg and the shared listeners are set.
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
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.loadUrl
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException

class RightGiftItem(
    context: Context,
    itemView: View,
    onItemClickListener: OnBindingItemClickListener,
    onLongClickListener: OnLongClickListener
) : P2PViewHolder(context, itemView, onItemClickListener, onLongClickListener) {
    override fun setData(msgList: MutableList<Msg>, position: Int) {
        super.setData(msgList, position)
        // customData that is missing or of another type leaves customAttachment null, which the
        // text below tolerates.
        val customAttachment: GiftPresenterAttachment? = msg?.customData?.let { it as? GiftPresenterAttachment }
        itemView.apply {
            findViewById<TextView>(R.id.giftDesc).apply {
                // The amount is at least 1: a missing attachment or an amount of 0 both show 1,
                // while 3 shows 3; giftName may be null.
                this.text = this@RightGiftItem.context.getString(
                    R.string.Live_GiveSomeGifts, (customAttachment?.amount ?: 0).coerceAtLeast(1),
                    customAttachment?.giftName
                )
            }
            findViewById<ImageView>(R.id.right_donte_gift_img).setOnClickListener(object :
                OnPreventRepeatedClickListener(500) {
                override fun onPreventClick(v: View?) {
                    if (v == null) uploadNullPointerException()
                    // The handler gets the gift image view, looked up again on each click,
                    // together with msg.
                    onItemClickListener?.onClicked(findViewById<ImageView>(R.id.right_donte_gift_img), msg)
                }
            })
            // Touch and long-press go on the enclosing layout, while the click goes on the image
            // alone.
            findViewById<LinearLayout>(R.id.right_donte_gift_layout).setOnTouchListener(viewStartTouchListener)
            findViewById<LinearLayout>(R.id.right_donte_gift_layout).setOnLongClickListener(longClickListener)
            // The thumb URL is loaded into the gift image, with icon_img passed as the placeholder
            // resource.
            findViewById<ImageView>(R.id.right_donte_gift_img).loadUrl(
                msg?.thumb, R.mipmap.icon_img, true
            )
        }
    }

}
