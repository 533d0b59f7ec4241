/*
 * Binds the chat row for a suggested-user system message. After the base binding it shows the
 * suggested layout and reads the user's id, name and face URL from the message's custom data,
 * which is cast to SystemUserSuggestedAttachment and must be of that type. It then loads the
 * avatar and fills the tip text with the name. A tap on the layout opens P2PChatActivity for that
 * user.
 */
package com.zalrorel.winkchat.view.msg.item

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.listener.OnBindingItemClickListener
import com.zalrorel.winkchat.listener.OnLongClickListener
import com.zalrorel.winkchat.model.beans.Msg
import com.zalrorel.winkchat.model.extension.SystemUserSuggestedAttachment
import com.zalrorel.winkchat.utils.CornerLayout
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.loadUrl
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.msg.P2PChatActivity

class LeftSuggestedItem(context: Context, itemView: View, onItemClickListener: OnBindingItemClickListener,
                        onLongClickListener: OnLongClickListener) : P2PViewHolder(context, itemView, onItemClickListener,
    onLongClickListener) {

    override fun setData(msgList: MutableList<Msg>, position: Int) {
        super.setData(msgList, position)
        itemView.findViewById<CornerLayout>(R.id.suggested_layout).visibility = View.VISIBLE
        val attachment = msg?.customData as SystemUserSuggestedAttachment
        val user_id = attachment.user_id
        val name = attachment.name

        // user_id and name are captured at bind time, so the click always opens the chat for the
        // user bound to this row. The listener is given 500 and handles the tap in onPreventClick.
        itemView.findViewById<CornerLayout>(R.id.suggested_layout).setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                // A null view is only reported; the intent is still built and started.
                if (v == null) {
                    uploadNullPointerException()
                }
                val intent = Intent(context, P2PChatActivity::class.java)
                // The chat screen gets the user id as "sessionId" and the name as "sessionName".
                intent.putExtra("sessionId", user_id)
                intent.putExtra("sessionName", name)
                context.startActivity(intent)
            }
        })

        // R.mipmap.icon_img is passed alongside face_url for the avatar load.
        itemView.findViewById<ImageView>(R.id.suggested_image).loadUrl(attachment.face_url, R.mipmap.icon_img)
        // The localized tip string is used as a format pattern, with the attachment name as its
        // argument.
        itemView.findViewById<TextView>(R.id.suggested_text).text = String.format(context.getString(R.string.IM_ReceiveOneSisterOnlineTip), attachment.name)
    }
}
