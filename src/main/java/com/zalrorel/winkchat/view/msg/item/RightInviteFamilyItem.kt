/*
 * Binds the sender's view of a family-invite message. It reads a FamilyInviteAttachment from the
 * message's customData. It hides the accept and cancel buttons, shows a status label and a tip
 * with the invitee's name in colour, and fills in the family id and name. A numeric invite status
 * is mapped to one of four label strings.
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
import com.zalrorel.winkchat.utils.extend.toColorSpan
import com.zalrorel.winkchat.utils.extend.toText

class RightInviteFamilyItem(context: Context, itemView: View,
                            onItemClickListener: OnBindingItemClickListener,
                            onLongClickListener: OnLongClickListener) : P2PViewHolder(context, itemView, onItemClickListener, onLongClickListener) {

    override fun setData(msgList: MutableList<Msg>, position: Int) {
        super.setData(msgList, position)
        // This reads msgList[position] directly. The `!!` throws on a null entry, and the cast
        // below throws if customData is any other type.
        val item = msgList[position]!!
        val data = (item.customData) as FamilyInviteAttachment

        // This side never offers accept or cancel; only the status label is shown.
        itemView.findViewById<TextView>(R.id.tvInviteCancel).visibility = View.GONE
        itemView.findViewById<TextView>(R.id.tvInviteAccept).visibility = View.GONE
        itemView.findViewById<TextView>(R.id.tvInviteStatus).visibility = View.VISIBLE

        // A missing invitee name becomes an empty string, so the format call below still works.
        val beInviterName = data.data?.be_inviter?.name ?: ""
        val tipsContext =
            itemView.context.getString(R.string.yzxxy_nyqjrndjz, beInviterName)
        // The coloured range starts at the first place the name appears in the formatted tip. For
        // example, in a tip "Invited Ann", the name "Ann" at index 8 gives IntRange(8, 11).
        val content = tipsContext.toColorSpan(
            IntRange(
                tipsContext.indexOf(beInviterName),
                tipsContext.indexOf(beInviterName) + beInviterName.length
            ),
            Color.parseColor("#FF00BBFF")
        )
        itemView.findViewById<TextView>(R.id.tvInviteContent).text = content
        itemView.findViewById<TextView>(R.id.tvFamilyIdLabel).text =
            itemView.context.getString(R.string.yzxxy_jzid)
        // If data.data or no is null, toString() produces the text "null".
        itemView.findViewById<TextView>(R.id.tvFamilyId).text =
            data.data?.no.toString()
        itemView.findViewById<TextView>(R.id.tvFamilyNameLabel).text =
            itemView.context.getString(R.string.yzxxy_jzmc)
        itemView.findViewById<TextView>(R.id.tvFamilyName).text = data.data?.name
        // Statuses 3, 1 and 2 each have their own label. Any other value, including null, falls
        // back to yzxxy_ddjs.
        itemView.findViewById<TextView>(R.id.tvInviteStatus).text =
            (when (data.data?.status) {
                3 -> {
                    R.string.sqsp_ygb
                }

                1 -> {
                    R.string.yzxxy_yjs
                }

                2 -> {
                    R.string.yzxxy_yjj
                }

                else -> {
                    R.string.yzxxy_ddjs
                }
            }).toText()
    }

}
