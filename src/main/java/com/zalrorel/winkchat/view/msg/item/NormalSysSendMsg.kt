/*
 * Binds a system notice bubble with a title, a subtitle and an optional action label, chosen by
 * the type of the message's custom attachment. CP invite and break-up attachments take their text
 * from their data and show a localized action label. Alert attachments show a title and subtitle
 * with no action, and any other type shows empty text. The bubble aligns by message direction, and
 * clicks are forwarded to the item click listener together with the message.
 */
package com.zalrorel.winkchat.view.msg.item

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.listener.OnBindingItemClickListener
import com.zalrorel.winkchat.listener.OnLongClickListener
import com.zalrorel.winkchat.model.beans.Msg
import com.zalrorel.winkchat.model.extension.AlertAttachment
import com.zalrorel.winkchat.model.extension.CPBreakUpAttachment
import com.zalrorel.winkchat.model.extension.CPInviteAttachment
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum

class NormalSysSendMsg(
    context: Context,
    itemView: View,
    onItemClickListener: OnBindingItemClickListener,
    onLongClickListener: OnLongClickListener
) : P2PViewHolder(context, itemView, onItemClickListener, onLongClickListener) {
    override fun setData(msgList_: MutableList<Msg>, position_: Int) {
        super.setData(msgList_, position_)
        // The message is read from the list by position, and the handlers below use this local
        // value.
        val msg = msgList_[position_]

        // A null actionTxt in the chosen Content hides the action view further down.
        val sysContent = when (msg?.customData) {
            is CPInviteAttachment -> {
                val attach = (msg.customData as CPInviteAttachment)
                // A null data object or null fields become empty strings.
                Content(attach.data?.txt ?: "", attach.data?.subtitle ?: "", context.getString(R.string.CP_CheckDeclare))
            }
            is CPBreakUpAttachment -> {
                val attach = (msg.customData as CPBreakUpAttachment)
                Content(attach.data?.txt ?: "", attach.data?.subtitle ?: "", context.getString(R.string.CP_CheckDeclare))
            }
            is AlertAttachment -> {
                val attach = (msg.customData as AlertAttachment)
                Content(attach.title ?: "", attach.subTitle ?: "", null)
            }
            else -> {
                Content("", "", null)
            }
        }
        // The layout params must be LinearLayout.LayoutParams, or the cast throws. Assigning them
        // back makes the gravity change take effect.
        itemView.findViewById<View>(R.id.alert_msg_content).layoutParams =
            ((itemView.findViewById<View>(R.id.alert_msg_content).layoutParams) as LinearLayout.LayoutParams).also {
                // Only the In direction aligns to the start; any other value, null included,
                // aligns to the end.
                it.gravity = if (msg?.type == MsgDirectionEnum.In) {
                    Gravity.START
                } else {
                    Gravity.END
                }
            }

        itemView.findViewById<View>(R.id.alert_msg_content)
            .setOnClickListener(object : OnPreventRepeatedClickListener(500) {
                override fun onPreventClick(v: View?) {
                    if (v == null) {
                        // A null view is reported, but the click still reaches the listener, which
                        // gets the content view looked up again rather than v.
                        uploadNullPointerException()
                    }
                    onItemClickListener?.onClicked(itemView.findViewById<View>(R.id.alert_msg_content), msg)
                }
            })

        itemView.findViewById<TextView>(com.cuechat.voice.group.R.id.msg_title).text = sysContent.title
        itemView.findViewById<TextView>(R.id.subtitle).text = sysContent.subTitle
        // Any non-null label, even an empty one, makes the action view visible.
        if (sysContent.actionTxt == null) {
            itemView.findViewById<TextView>(R.id.action).visibility = View.GONE
        } else {
            itemView.findViewById<TextView>(R.id.action).visibility = View.VISIBLE
            itemView.findViewById<TextView>(R.id.action).text = sysContent.actionTxt
        }
    }
}
