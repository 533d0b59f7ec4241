/*
 * Binds a system-message row that announces a user. It shows the user's avatar, name, country
 * flag, an age/height/weight subtitle, a gender icon and the message time, and tapping the row
 * opens a one-to-one chat. setData runs the parent binding first, then attaches the long-press and
 * touch handlers, and then reads the user from the message's attachment. Tapping finishes the
 * hosting system-message screen and starts the chat screen with the user's id and name as extras.
 */
package com.zalrorel.winkchat.view.msg.item

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.listener.OnBindingItemClickListener
import com.zalrorel.winkchat.listener.OnLongClickListener
import com.zalrorel.winkchat.model.beans.Msg
import com.zalrorel.winkchat.model.extension.SystemUserInformAttachment
import com.zalrorel.winkchat.utils.DateUtils
import com.zalrorel.winkchat.utils.extend.loadGq
import com.zalrorel.winkchat.view.iwidget.VipHeadView
import com.zalrorel.winkchat.view.msg.P2PChatActivity
import com.zalrorel.winkchat.view.msg.SystemMessageActivity

class NewUserInformItem(context: Context, itemView: View, onItemClickListener: OnBindingItemClickListener, onLongClickListener: OnLongClickListener) :
    P2PViewHolder(context, itemView, onItemClickListener, onLongClickListener) {
    override fun setData(msgList: MutableList<Msg>, position: Int) {
        super.setData(msgList, position)
        itemView.findViewById<LinearLayout>(R.id.message_user_inform_layout)
            .setOnLongClickListener(longClickListener)
        itemView.findViewById<LinearLayout>(R.id.message_user_inform_layout).setOnTouchListener(viewStartTouchListener)
        // The cast requires the custom data to be a SystemUserInformAttachment. Any other type, or
        // a null message or data, throws here.
        val attachment = msg?.customData as SystemUserInformAttachment
        val u = attachment.user
        // With no user, only the time below is set. The avatar, name, subtitle and icons are left
        // untouched, and the click handler is cleared.
        itemView.findViewById<LinearLayout>(R.id.message_user_inform_layout).setOnClickListener(null)
        u?.also {
            if (it.photo != null && it.photo.small_url != null) {
                itemView.findViewById<VipHeadView>(R.id.message_user_avater).setData(it.photo.small_url, it.isVip(), it.viplvl, it.isOnline())
            } else {
                // Without a small photo URL, the VIP flag, VIP level and online state are still
                // passed to the avatar view.
                itemView.findViewById<VipHeadView>(R.id.message_user_avater).setData("", it.isVip(), it.viplvl, it.isOnline())
            }
            itemView.findViewById<TextView>(R.id.message_user_name).text = it.name
            if (it.cc != null && it.cc != "") {
                itemView.findViewById<ImageView>(R.id.message_user_country_flag).loadGq(it.cc)
            } else {
                // Clearing the drawable when cc is null or empty removes a flag left over from an
                // earlier binding.
                itemView.findViewById<ImageView>(R.id.message_user_country_flag).setImageDrawable(null)
            }
            // Non-positive values are skipped and each part keeps a trailing space. For example,
            // age 25, height 0 and weight 60 give "25 60kg ", and with all three missing the text
            // is empty.
            var subtitle = ""
            if (it.age > 0) {
                subtitle = "${it.age} "
            }
            if (it.height > 0) {
                subtitle += "${it.height}cm "
            }
            if (it.weight > 0) {
                subtitle += "${it.weight}kg "
            }
            itemView.findViewById<TextView>(R.id.message_user_age).text = subtitle
            // Gender 1 shows the m icon. Any other value, 0 included, shows the wm icon, so
            // exactly one of the two is visible.
            itemView.findViewById<ImageView>(R.id.message_user_m_icon).visibility = if (it.gender == 1) View.VISIBLE else View.GONE
            itemView.findViewById<ImageView>(R.id.message_user_wm_icon).visibility = if (it.gender == 1) View.GONE else View.VISIBLE
            // Copied into locals so the click handler uses the values from this binding.
            val uid = it.id
            val uname = it.name
            itemView.findViewById<LinearLayout>(R.id.message_user_inform_layout)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(p0: View?) {
                        // leave the system message list and open a chat with this user
                        (context as SystemMessageActivity).finish()
                        val jumpIntent = Intent(context, P2PChatActivity::class.java)
                        jumpIntent.putExtra("sessionId", uid)
                        jumpIntent.putExtra("sessionName", uname)
                        context.startActivity(jumpIntent)
                    }
                })
        }
        // A null message passes 0L to the formatter.
        itemView.findViewById<TextView>(R.id.message_user_time).text = DateUtils.formatFromLong(msg?.time ?: 0L, "yyyy-MM-dd HH:mm:ss")
    }
}
