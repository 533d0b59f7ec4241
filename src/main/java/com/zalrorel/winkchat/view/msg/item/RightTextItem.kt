/*
 * Binds one outgoing text message row in a chat list, as a holder built on P2PViewHolder. The init
 * block looks up the child views once, and setData refreshes them for whichever message the reused
 * row now shows. setData first calls the parent's setData and then reads the inherited msg. From
 * it, the row sets the text, the send state (spinner or fail icon), the call icon and margin, and
 * an optional translation line. Taps go to the shared item click listener, and the bubble and the
 * translation line both use the inherited touch and long-click listeners.
 */
package com.zalrorel.winkchat.view.msg.item

import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.listener.OnBindingItemClickListener
import com.zalrorel.winkchat.listener.OnLongClickListener
import com.zalrorel.winkchat.model.beans.Msg
import com.zalrorel.winkchat.utils.extend.click
import com.zalrorel.winkchat.utils.extend.dp
import com.zalrorel.winkchat.utils.extend.setShow
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum

class RightTextItem(
    context: Context,
    itemView: View,
    onItemClickListener: OnBindingItemClickListener,
    onLongClickListener: OnLongClickListener
) : P2PViewHolder(context, itemView, onItemClickListener, onLongClickListener) {


    val text_msg_send_fail: ImageView
    val right_text_layout: LinearLayout
    val right_msg: TextView

    val text_msg_send_loading: ImageView
    val right_translate_layout: LinearLayout

    val video_msg_right_icon: ImageView
    val right_translate: TextView


    /**
     * The views are resolved here once, so each later bind only updates them and does not search
     * the view tree again.
     */
    init {
        text_msg_send_fail = itemView.findViewById<ImageView>(R.id.text_msg_send_fail)
        right_text_layout = itemView.findViewById<LinearLayout>(R.id.right_text_layout)
        right_msg = itemView.findViewById<TextView>(R.id.right_msg)
        text_msg_send_loading = itemView.findViewById(R.id.text_msg_send_loading)
        right_translate_layout = itemView.findViewById(R.id.right_translate_layout)
        video_msg_right_icon = itemView.findViewById(R.id.video_msg_right_icon)
        right_translate = itemView.findViewById(R.id.right_translate)

    }

    override fun setData(msgList: MutableList<Msg>, position: Int) {
        super.setData(msgList, position)
        // The holder is reused across rows, so a fail icon left from an earlier message is hidden
        // first; only the fail branch below shows it again.
        text_msg_send_fail!!.visibility = View.GONE

        // A tap on the bubble hands the bubble view and the current message to the listener, which
        // decides what a tap does.
        right_text_layout!!.click {
            onItemClickListener?.onClicked(right_text_layout, msg)
        }
        right_text_layout!!.setOnTouchListener(viewStartTouchListener);
        right_text_layout!!.setOnLongClickListener(longClickListener)
        right_msg!!.text = msg?.showContent

        // The spinner is shown only when its background is an AnimationDrawable, and it is started
        // only if it is not already running, so binding the same sending row again does not
        // restart it.
        if (msg?.msgStatus == MsgStatusEnum.sending) {
            var background = text_msg_send_loading!!.background
            if (background is AnimationDrawable) {
                text_msg_send_loading!!.setShow(true)
                if (!background.isRunning) {
                    background.start()
                }
            }
        } else if (msg?.msgStatus == MsgStatusEnum.fail) {
            text_msg_send_fail!!.visibility = View.VISIBLE
            text_msg_send_fail!!.click {
                onItemClickListener?.onClicked(text_msg_send_fail, msg)
            }
        }
        // This check is separate from the branch above and covers every status other than sending,
        // including fail and a null msg, so a reused row stops and hides a spinner left from an
        // earlier bind.
        if (msg?.msgStatus != MsgStatusEnum.sending) {
            var background = text_msg_send_loading!!.background
            if (background is AnimationDrawable) {
                text_msg_send_loading!!.setShow(false)
                if (background.isRunning) {
                    background.stop()
                }
            }
        }

        // Call-record rows show the icon and move the text 3dp from it; other rows use 16dp. Both
        // branches set the margin because the layout params stay with the reused view.
        if (msg?.itemType == P2PItemType.rightavchat) {
            video_msg_right_icon!!.setVisibility(View.VISIBLE)
            var layoutParams = (right_msg.getLayoutParams() as LinearLayout.LayoutParams)
            layoutParams.leftMargin = 3.dp().toInt()
            right_msg.setLayoutParams(layoutParams)
        } else {
            video_msg_right_icon!!.setVisibility(View.GONE)
            var layoutParams = (right_msg.getLayoutParams() as LinearLayout.LayoutParams)
            layoutParams.leftMargin = 16.dp().toInt()
            right_msg.setLayoutParams(layoutParams)
        }



        // The translation row is shown for any non-null value, even an empty string, and it gets
        // the same touch and long-click handling as the bubble.
        if (msg?.translate != null) {
            right_translate_layout!!.visibility = View.VISIBLE
            right_translate!!.text = msg?.translate

            right_translate_layout!!.setOnTouchListener(viewStartTouchListener);
            right_translate_layout!!.setOnLongClickListener(longClickListener)
        } else {
            right_translate_layout!!.visibility = View.GONE
        }

    }

}
