/*
 * Binds a voucher row. Listeners go on the voucher block first, then the SecuritieAttachment on
 * the message supplies the coin amount and expiry date shown in three labels. A click on the block
 * forwards it and the message to the item click listener.
 */
package com.zalrorel.winkchat.view.msg.item

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.listener.OnBindingItemClickListener
import com.zalrorel.winkchat.listener.OnLongClickListener
import com.zalrorel.winkchat.model.beans.Msg
import com.zalrorel.winkchat.model.extension.SecuritieAttachment
import com.zalrorel.winkchat.utils.DateUtils
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException

class VoucherItem(
    context: Context, itemView: View,
    onItemClickListener: OnBindingItemClickListener,
    onLongClickListener: OnLongClickListener
) : P2PViewHolder(context, itemView, onItemClickListener, onLongClickListener) {

    override fun setData(msgList: MutableList<Msg>, position: Int) {
        super.setData(msgList, position)
        itemView.findViewById<LinearLayout>(R.id.securitie_layout).setOnLongClickListener(
            longClickListener
        )
        itemView.findViewById<LinearLayout>(R.id.securitie_layout).setOnTouchListener(
            viewStartTouchListener
        )

        itemView.findViewById<LinearLayout>(R.id.securitie_layout).setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                if (v == null) uploadNullPointerException()
                onItemClickListener?.onClicked(itemView.findViewById<LinearLayout>(R.id.securitie_layout), msg)
            }

        })

        // This runs after the listeners are attached, and a null msg or a customData of another
        // type makes this cast throw.
        val attachment = msg?.customData as SecuritieAttachment

        itemView.findViewById<TextView>(R.id.voucher_coins).apply {
            text = attachment.coin.toString()
        }

        itemView.findViewById<TextView>(R.id.voucher_date).apply {
            // expired_at is taken as seconds and widened to Long before scaling, so 86400 becomes
            // 86,400,000 ms without Int overflow, and the formatted date fills the
            // RedPacket_CouponDate template.
            text = String.format(this@VoucherItem.context.getString(R.string.RedPacket_CouponDate), DateUtils.date2yyyyMMdd(attachment.expired_at.toLong() * 1000))
        }

        itemView.findViewById<TextView>(R.id.voucher_info).apply {
            // The same coin value shown above, for example 50, is inserted as the text "50" into
            // the RedPacket_BuyCoinAdd template.
            text = String.format(this@VoucherItem.context.getString(R.string.RedPacket_BuyCoinAdd), attachment.coin.toString())
        }
    }
}
