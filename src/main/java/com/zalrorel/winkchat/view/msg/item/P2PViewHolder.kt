/*
 * Binds one chat message row. setData stores the list, index and message, rebuilds the long-press
 * handler, decides whether the time header shows, and loads both avatars, each opening a profile
 * screen when tapped. Subclasses call setData first, then attach longClickListener and
 * viewStartTouchListener to their own content views; the touch listener records the last touch
 * point, which the long-press callback later reads. The adapter property must be assigned before
 * setData runs, because setData reads the other user's id and photo from it.
 */
package com.zalrorel.winkchat.view.msg.item

import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cuechat.voice.group.R
import com.zalrorel.winkchat.listener.OnBindingItemClickListener
import com.zalrorel.winkchat.listener.OnLongClickListener
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.beans.Msg
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.getActivity
import com.zalrorel.winkchat.utils.extend.loadUrlNew
import com.zalrorel.winkchat.utils.extend.toChatTime
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.msg.P2PMessageAdaper
import com.zalrorel.winkchat.view.user.UserInfoActivity

open class P2PViewHolder(
    val context: Context,
    itemView: View,
    val onItemClickListener: OnBindingItemClickListener,
    val onLongClickListener: OnLongClickListener
) :
    RecyclerView.ViewHolder(itemView) {

    var msg: Msg? = null
    var pos: Int = 0
    var msgList: MutableList<Msg>? = null
    private var rawX = 0f
    private var rawY = 0f
    /**
     * Stores the raw screen coordinates of every touch event so a later long press can report
     * where the finger was. Returning false leaves the event unconsumed, so click and long-click
     * handling on the same view still run.
     */
    val viewStartTouchListener: View.OnTouchListener = View.OnTouchListener { view, motionEvent ->
        if (motionEvent.action == MotionEvent.ACTION_UP) {
            Log.d("onBindViewHolder-up", motionEvent.x.toString() + "--" + motionEvent.y)
        }
        rawX = motionEvent.rawX
        rawY = motionEvent.rawY
        Log.d("onBindViewHolder", motionEvent.x.toString() + "--" + motionEvent.y)
        false

    }
    /**
     * Placeholder that consumes long presses. setData replaces it on every bind so that it sees
     * the current message.
     */
    var longClickListener = View.OnLongClickListener { true }
    lateinit var adapter: P2PMessageAdaper

    open fun setData(msgList_: MutableList<Msg>, position_: Int) {
        this.msgList = msgList_
        this.pos = position_
        this.msg = msgList_[position_]
        longClickListener = View.OnLongClickListener {
            // System tips and gift tips trigger no callback, but the press is still consumed.
            // Other messages report the x of the last touch and a y equal to the view height plus
            // 20; a view 100 px tall gives 120.
            if (msg?.itemType != P2PItemType.systemtip && msg?.itemType != P2PItemType.giftgettip)
                onLongClickListener.onLongClick(
                    it,
                    position,
                    rawX,
                    (it.height + 20).toFloat()
                )
            return@OnLongClickListener true
        }

        var timeText: TextView = itemView.findViewById(R.id.p2p_msg_time_text)!!
        timeText.visibility = View.VISIBLE
        // The first row always shows its time. A later row shows it only when it comes strictly
        // more than 5 minutes (300000 ms) after the previous message: a 6-minute gap gives 360000
        // and shows the time, while exactly 5 minutes hides it.
        if (position_ > 0) {
            //5分钟后显示时间
            if ((msg?.time ?: 0L) - msgList!![position_ - 1].time > 5 * 60 * 1000) {
                setMsgTime(timeText, msg?.time ?: 0)
            } else {
                timeText.visibility = View.GONE
            }
        } else {
            setMsgTime(timeText, msg?.time ?: 0)
        }

        // The left avatar belongs to the other party and uses the adapter's id and photo pair.
        // Layouts without this view skip the block through the nullable lookup.
        itemView.findViewById<ImageView>(com.zalrorel.winkchat.R.id.ivP2pPhotoLeft)?.apply {
            loadUrlNew(adapter?.otherUserIdAndPhotoUrl?.second, true, "true")
            val userId = adapter?.otherUserIdAndPhotoUrl?.first
            if (!userId.isNullOrEmpty()) {
                setOnClickListener(object : OnPreventRepeatedClickListener(500) {
                    override fun onPreventClick(v: View?) {
                        v ?: uploadNullPointerException()
                        val context = getActivity(this@apply)!!
                        val intent = Intent(context, UserInfoActivity::class.java)
                        intent.putExtra("account_key", userId)
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                        context.startActivity(intent)
                    }
                })
            } else {
                // An empty listener replaces any handler a recycled row kept from an earlier bind.
                setOnClickListener { }
            }
        }

        // The right avatar always shows the signed-in user's small photo and opens that user's
        // profile.
        itemView.findViewById<ImageView>(com.zalrorel.winkchat.R.id.ivP2pPhotoRight)?.apply {
            loadUrlNew(UserManager.getInstance()?.getUserInfo()?.photo?.small_url, true, "true")
            setOnClickListener(object : OnPreventRepeatedClickListener(500) {
                override fun onPreventClick(v: View?) {
                    v ?: uploadNullPointerException()
                    val context = getActivity(this@apply)!!
                    val intent = Intent(context, UserInfoActivity::class.java)
                    intent.putExtra("account_key", UserManager.getInstance().userId)
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                    context.startActivity(intent)
                }
            })
        }
    }

    fun setMsgTime(timeText: TextView, msgTime: Long) {
        timeText.text = msgTime.toChatTime(context)
    }
}
