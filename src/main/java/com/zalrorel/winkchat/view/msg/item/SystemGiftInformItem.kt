/*
 * Binds a gift-receipt system message into a chat list row, filling the sender name, the time, the
 * moment cover and the gift image from the message's GiftReceiptAttachment. For a sender other
 * than the current user, it asks the server for the follow state. When the reply arrives, it
 * styles the add button and wires it to follow or unfollow through FollowUtil. The message button
 * opens P2PChatActivity for the sender. The gift and play images pass their clicks to the shared
 * item listener, with the tapped view and msg.
 */
package com.zalrorel.winkchat.view.msg.item

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.listener.OnBindingItemClickListener
import com.zalrorel.winkchat.listener.OnLongClickListener
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.beans.Config
import com.zalrorel.winkchat.model.beans.Msg
import com.zalrorel.winkchat.model.extension.GiftReceiptAttachment
import com.zalrorel.winkchat.model.http.INetObserver
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.model.http.startRequest
import com.zalrorel.winkchat.utils.AppManager
import com.zalrorel.winkchat.utils.DateUtils
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.loadUrl
import com.zalrorel.winkchat.utils.extend.nullSize
import com.zalrorel.winkchat.utils.extend.showToast
import com.zalrorel.winkchat.utils.extend.toJson
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.follow.FollowUtil
import com.zalrorel.winkchat.view.msg.P2PChatActivity

/**
 * 礼物通知
 *
 */

class SystemGiftInformItem(context: Context, itemView: View, onItemClickListener: OnBindingItemClickListener,
    onLongClickListener: OnLongClickListener) :
    P2PViewHolder(context, itemView, onItemClickListener, onLongClickListener) {


    @SuppressLint("ClickableViewAccessibility")
    override fun setData(msgList: MutableList<Msg>, position: Int) {
        // Runs first because every later step reads the sender and gift fields from msg's custom
        // data.
        super.setData(msgList, position)
        // The row's shared time label is hidden because the gift card shows its own time in
        // chat_gift_time.
        itemView.findViewById<TextView>(R.id.p2p_msg_time_text).visibility = View.GONE

        itemView.findViewById<LinearLayout>(R.id.left_gift_layout).setOnLongClickListener(longClickListener)
        itemView.findViewById<LinearLayout>(R.id.left_gift_layout).setOnTouchListener(viewStartTouchListener)

        // This is a hard cast, so the row only binds messages whose customData is a
        // GiftReceiptAttachment; anything else throws here.
        itemView.findViewById<TextView>(R.id.chat_gift_account).text = (msg?.customData as GiftReceiptAttachment).from_name
        itemView.findViewById<TextView>(R.id.chat_gift_time).text = DateUtils.formatFromLong(msg?.time, "yyyy-MM-dd HH:mm:ss")
        itemView.findViewById<ImageView>(R.id.chat_gift_video_img).loadUrl((msg?.customData as GiftReceiptAttachment).moment_cover, R.mipmap.icon_img)
        // The gift picture URL is not in the attachment; it is looked up in Config by gift_id.
        val imgOfIndex = Config.getImgOfIndex((msg?.customData as GiftReceiptAttachment).gift_id)
        itemView.findViewById<ImageView>(R.id.chat_gift_gift_img).loadUrl(imgOfIndex)

        val from_id = (msg?.customData as GiftReceiptAttachment).from_id
        val userId = UserManager.getInstance().userId
        // isMine decides whether the follow lookup runs at all; a null user id is replaced before
        // the comparison.
        val isMine = (userId ?: "") == from_id
        // Hidden on every bind, so a reused row never shows the previous sender's button; for the
        // user's own gifts it stays hidden.
        itemView.findViewById<ImageView>(R.id.chat_gift_add_btn).visibility = View.GONE
        // 非本人发送时查询关注状态
        if (!isMine) {
            // Sends a one-element id list as JSON, so the reply is a list whose first entry
            // belongs to from_id.
            startRequest(iPost.getFollowPeerState(listOf(from_id).toJson())){
                // The row may have been rebound to another sender before the reply arrived.
                if ((msg?.customData as? GiftReceiptAttachment)?.from_id != from_id) return@startRequest
                try {
                    // An empty or null reply leaves the button's look unchanged, but the click
                    // handler below is still attached.
                    if (it.nullSize() > 0){
                        FollowUtil.viewState4(itemView.findViewById<ImageView>(R.id.chat_gift_add_btn), FollowUtil.isFollow(it[0]?.follow_state
                                ?: 0))
                    }
                    // The handler is attached only inside the reply, so until the request returns,
                    // the button has no click action.
                    itemView.findViewById<ImageView>(R.id.chat_gift_add_btn).setOnClickListener(object : OnPreventRepeatedClickListener(500) {
                        override fun onPreventClick(v: View?) {
                            v ?: uploadNullPointerException()
                            // The tag stored under the button's own id chooses the branch: exactly
                            // true calls follow with 1 and shows the unfollow toast; any other
                            // value makes the plain follow call.
                            val isFans = itemView.findViewById<ImageView>(R.id.chat_gift_add_btn).getTag(itemView.findViewById<ImageView>(R.id.chat_gift_add_btn).id) == true
                            if (isFans) {
                                // The current activity is cast to INetObserver to carry the
                                // request, and the callback restyles the button from the returned
                                // follow_state.
                                FollowUtil.follow(AppManager.getAppManager().currentActivity() as INetObserver, (msg?.customData as GiftReceiptAttachment).from_id, 1){
                                    showToast(R.string.Chat_UnfollowSuccess)
                                    val follow_state = it.follow_state
                                    FollowUtil.viewState4(itemView.findViewById<ImageView>(R.id.chat_gift_add_btn), FollowUtil.isFollow(follow_state))
                                }
                            } else {
                                FollowUtil.follow(AppManager.getAppManager().currentActivity() as INetObserver, (msg?.customData as GiftReceiptAttachment).from_id){ follow_state ->
                                    FollowUtil.viewState4(itemView.findViewById<ImageView>(R.id.chat_gift_add_btn), FollowUtil.isFollow(follow_state))
                                }
                            }
                        }
                    })
                }catch (e:Exception){}
            }
        }

        itemView.findViewById<ImageView>(R.id.chat_gift_msg_btn).setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                v ?: uploadNullPointerException()
                // The sender's id and name become the new chat's sessionId and sessionName.
                context.startActivity(Intent(context, P2PChatActivity::class.java).apply {
                    putExtra("sessionId",(msg?.customData as GiftReceiptAttachment).from_id)
                    putExtra("sessionName",(msg?.customData as GiftReceiptAttachment).from_name)
                })
            }
        })
        itemView.findViewById<ImageView>(R.id.chat_gift_gift_img).setOnClickListener(object: OnPreventRepeatedClickListener(500){
            override fun onPreventClick(v: View?) {
                v ?: uploadNullPointerException()
                // Passing the tapped view lets the listener tell a gift tap from a play tap, since
                // both send the same msg.
                onItemClickListener?.onClicked(itemView.findViewById<ImageView>(R.id.chat_gift_gift_img), msg)
            }

        })
        itemView.findViewById<ImageView>(R.id.chat_gift_play_img).setOnClickListener(object: OnPreventRepeatedClickListener(500){
            override fun onPreventClick(v: View?) {
                v ?: uploadNullPointerException()
                onItemClickListener?.onClicked(itemView.findViewById<ImageView>(R.id.chat_gift_play_img), msg)
            }

        })
    }
}
