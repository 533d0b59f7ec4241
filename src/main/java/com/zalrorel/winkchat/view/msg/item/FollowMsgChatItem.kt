/*
 * Binds a mutual-follow tip row. The tip text is built from the other user's name and the name is
 * tinted inside it. Tapping the row opens UserInfoActivity for that user's id.
 */
package com.zalrorel.winkchat.view.msg.item

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.listener.OnBindingItemClickListener
import com.zalrorel.winkchat.listener.OnLongClickListener
import com.zalrorel.winkchat.model.beans.Msg
import com.zalrorel.winkchat.model.extension.FollowAttachment
import com.zalrorel.winkchat.utils.extend.getActivity
import com.zalrorel.winkchat.utils.extend.toColor
import com.zalrorel.winkchat.utils.extend.toColorSpan
import com.zalrorel.winkchat.view.user.UserInfoActivity

/**
 * 互相关注提示消息，点击进入对方资料页
 */
class FollowMsgChatItem(
    context: Context,
    itemView: View,
    onItemClickListener: OnBindingItemClickListener,
    onLongClickListener: OnLongClickListener
)
    : P2PViewHolder(context, itemView,onItemClickListener,onLongClickListener){

    override fun setData(msgList_: MutableList<Msg>, position_: Int) {
        super.setData(msgList_, position_)

        val msg = msgList_[position_]
        // This cast is unchecked: any other customData type throws ClassCastException, so this
        // holder must only be bound to follow messages.
        val attachment = msg.customData as FollowAttachment
        val name = attachment.user?.name ?: ""
        val tip = context.getString(R.string.UserInfo_FollowedEachOtherTip, name)
        // Only the first occurrence of the name is colored. For example, the name "Amy" found at
        // index 5 passes the range 5..8.
        val index = tip.indexOf(name)
        if (index >= 0) {
            itemView.findViewById<TextView>(R.id.tv).text = tip.toColorSpan(
                index..index + name.length, "#ff25d4d0".toColor()
            )
        } else {
            itemView.findViewById<TextView>(R.id.tv).text = tip
        }

        itemView.setOnClickListener {
            itemView.getActivity().apply {
                this.startActivity(Intent(this, UserInfoActivity::class.java).apply{
                    // A missing user id still opens the profile, with an empty account_key.
                    putExtra("account_key",attachment.user?.id?:"")
                })
            }
        }
    }

}
