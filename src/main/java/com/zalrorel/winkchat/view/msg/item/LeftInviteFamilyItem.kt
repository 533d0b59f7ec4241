/*
 * Binds a family invitation message. It shows accept and cancel buttons while the invite status is
 * 0 and a status label for any other status. Both buttons pass through 500 ms repeated-click
 * guards to the item click listener. The invitation text has the inviter's name coloured, and the
 * family number, name and status text are filled from the attachment data.
 */
package com.zalrorel.winkchat.view.msg.item

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.TextView

import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.listener.OnBindingItemClickListener
import com.zalrorel.winkchat.listener.OnLongClickListener
import com.zalrorel.winkchat.model.beans.Msg
import com.zalrorel.winkchat.model.extension.FamilyInviteAttachment
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.setShow
import com.zalrorel.winkchat.utils.extend.toColorSpan
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException

class LeftInviteFamilyItem(
    context: Context,
    itemView: View,
    onItemClickListener: OnBindingItemClickListener,
    onLongClickListener: OnLongClickListener
) : P2PViewHolder(context, itemView, onItemClickListener, onLongClickListener) {

    override fun setData(msgList: MutableList<Msg>, position: Int) {
        super.setData(msgList, position)
        // This local msg is taken straight from the list and is non-null, and it hides the base
        // holder's msg inside this method.
        val msg = msgList[position]
        // This is a hard cast, unlike the safe casts in the other items, so binding throws if
        // customData is not a FamilyInviteAttachment.
        val attachment = msg.customData as FamilyInviteAttachment
        itemView.apply {

            // When data is null, the status is null and not 0, so both buttons are hidden and the
            // status label is shown.
            findViewById<TextView>(R.id.tvInviteCancel).setShow(attachment.data?.status == 0)
            findViewById<TextView>(R.id.tvInviteAccept).setShow(attachment.data?.status == 0)
            findViewById<TextView>(R.id.tvInviteStatus).setShow(attachment.data?.status != 0)

            val cancelView = findViewById<TextView>(R.id.tvInviteCancel)
            cancelView.setOnClickListener(object  : OnPreventRepeatedClickListener(500) {
                override fun onPreventClick(v: View?) {
                    // If the click delivers no view, uploadNullPointerException is called and the
                    // captured cancel view is passed instead, so the listener always gets a view.
                    onItemClickListener.onClicked(v ?: run { uploadNullPointerException(); cancelView }, msg)
                }
            })
            val acceptView = findViewById<TextView>(R.id.tvInviteAccept)
            acceptView.setOnClickListener(object  : OnPreventRepeatedClickListener(500) {
                override fun onPreventClick(v: View?) {
                    onItemClickListener.onClicked(v ?: run { uploadNullPointerException(); acceptView }, msg)
                }
            })

            val userName = attachment.data?.inviter?.name ?: ""
            val tip = context.getString(R.string.yzxxy_yqnjrtdjz, userName)
            // The coloured range starts where the name first appears in the formatted text and
            // extends by its length. For example, the name "Ann" at index 4 gives 4..7.
            findViewById<TextView>(R.id.tvInviteContent).text = tip.toColorSpan(
                IntRange(tip.indexOf(userName), tip.indexOf(userName) + userName.length),
                Color.parseColor("#FF00BBFF")
            )

            // When data or no is null, Kotlin's nullable toString produces the text "null".
            findViewById<TextView>(R.id.tvFamilyId).text = attachment.data?.no.toString()
            findViewById<TextView>(R.id.tvFamilyName).text = attachment.data?.name

            // Status 0 and any value not listed, including null, all map to the same yzxxy_ddjs
            // string.
            findViewById<TextView>(R.id.tvInviteStatus).text = when (attachment.data?.status) {
                0 -> R.string.yzxxy_ddjs
                1 -> R.string.yzxxy_yjs
                2 -> R.string.yzxxy_yjj
                3 -> R.string.sqsp_ygb
                else -> R.string.yzxxy_ddjs
            }.toText()
        }
    }
}
