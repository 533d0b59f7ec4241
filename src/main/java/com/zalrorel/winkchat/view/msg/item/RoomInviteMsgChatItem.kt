/*
 * Binds one room invite message row. It calls the parent's setData, then takes the message at the
 * given position and reads its custom data as a RoomInviteAttachment. A tap on the invite card
 * sends the card and the message to the item click listener, and the tip text is filled in with
 * the room name from the attachment.
 */
package com.zalrorel.winkchat.view.msg.item

import android.content.Context
import android.view.View
import android.widget.TextView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.listener.OnBindingItemClickListener
import com.zalrorel.winkchat.listener.OnLongClickListener
import com.zalrorel.winkchat.model.beans.Msg
import com.zalrorel.winkchat.model.extension.RoomInviteAttachment
import com.zalrorel.winkchat.utils.extend.click

class RoomInviteMsgChatItem(context: Context, itemView: View,
                           onItemClickListener: OnBindingItemClickListener,
                           onLongClickListener: OnLongClickListener
) : P2PViewHolder(context, itemView, onItemClickListener, onLongClickListener) {



    override fun setData(msgList_: MutableList<Msg>, position_: Int) {
        super.setData(msgList_, position_)
        val msg = msgList_[position_]
        // This unchecked cast throws if the custom data is not a RoomInviteAttachment, so the
        // holder suits only rows that carry that attachment.
        val attachEntity = msg.customData as RoomInviteAttachment

        // The card is looked up on every bind, and each bind sets a new click handler that holds
        // the current message.
        val content = itemView.findViewById<View>(R.id.room_invite)
        content.click {
            onItemClickListener?.onClicked(content, msg)
        }

        (itemView.findViewById<View>(com.cuechat.voice.group.R.id.temp) as TextView).text = context.getString(R.string.Live_InviteToLiveRoomTip, attachEntity.data?.name)

    }



}
