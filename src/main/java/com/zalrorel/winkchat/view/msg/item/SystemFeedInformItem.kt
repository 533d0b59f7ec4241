package com.zalrorel.winkchat.view.msg.item

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.listener.OnBindingItemClickListener
import com.zalrorel.winkchat.listener.OnLongClickListener
import com.zalrorel.winkchat.model.beans.Msg
import com.zalrorel.winkchat.model.beans.nearby.Feed
import com.zalrorel.winkchat.model.extension.FeedLikedAttachment
import com.zalrorel.winkchat.model.http.NetResult
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.module.nearby.apply.DynamicDetailActivity
import com.zalrorel.winkchat.utils.DateUtils
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.BaseActivity
import com.zalrorel.winkchat.view.iwidget.VipHeadView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.Serializable

/**
 * View holder for a system message saying a user liked a feed post, filled from the message's
 * FeedLikedAttachment.
 */
class SystemFeedInformItem (
    context: Context,
    itemView: View,
    onItemClickListener: OnBindingItemClickListener,
    onLongClickListener: OnLongClickListener
) : P2PViewHolder(context, itemView, onItemClickListener, onLongClickListener) {

    /**
     * Captures the layout's initial feed-info text once, so a recycled holder that showed the
     * type-1 label can be reset for other feed types.
     */
    private val defaultFeedInfoText: CharSequence? =
        itemView.findViewById<TextView>(R.id.message_feed_info).text

    override fun setData(msgList: MutableList<Msg>, position: Int) {
        super.setData(msgList, position)
        itemView.findViewById<TextView>(R.id.p2p_msg_time_text).visibility = View.GONE
        // Messages without a FeedLikedAttachment leave every view below holding whatever an
        // earlier bind set; only the time text is hidden.
        if (msg?.customData !is FeedLikedAttachment) return
        itemView.findViewById<TextView>(R.id.message_user_name).text = (msg?.customData as FeedLikedAttachment).user.name
        val attachment = msg?.customData as FeedLikedAttachment
        // Only feed type 1 gets the dedicated string; any other type restores the captured default
        // text.
        if (attachment.feed.type == 1) {
            itemView.findViewById<TextView>(R.id.message_feed_info).text = context.getString(R.string.Chat_FeedLikedDynumicLabel)
        } else {
            itemView.findViewById<TextView>(R.id.message_feed_info).text = defaultFeedInfoText
        }
        // A null message time falls back to 0 before formatting relative to now.
        val messageTime =
            DateUtils.getDateToCurTime(context,
                msg?.time ?: 0
            )
        itemView.findViewById<TextView>(R.id.message_user_time).text = messageTime


        // A missing avatar URL is passed as an empty string so the head view always gets a
        // non-null value.
        val small_url = attachment.user.photo.small_url ?: ""
        itemView.findViewById<VipHeadView>(R.id.message_user_avater).setData(
            small_url,
            attachment.user.isVip,
            attachment.user.viplvl,
            false
        )

        // The listener is replaced on every bind and captures this bind's attachment, so a tap
        // always opens the feed currently shown; repeated taps are filtered by the base listener.
        itemView.findViewById<ConstraintLayout>(R.id.message_feed_inform_layout).setOnClickListener(object :
            OnPreventRepeatedClickListener(1000) {
            override fun onPreventClick(v: View?) {
                if (v == null) uploadNullPointerException()
                // Fetches the full feed on the IO scheduler and handles the result on the main
                // thread; the context must be a BaseActivity or the cast throws.
                iPost.feedGet(attachment.feed.id)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : NetResult<Feed>(context as BaseActivity) {
                        override fun onSuccess(result: Feed) {
                            dumpFeedInfo(result)
                        }
                    })
            }
        })
        itemView.findViewById<TextView>(R.id.message_feed_pre).visibility = View.GONE
    }

    /**
     * Opens the detail screen with the feed under the "data" extra, which requires Feed to be
     * Serializable.
     */
    fun dumpFeedInfo(feed: Feed) {
        val intent = Intent(context, DynamicDetailActivity::class.java)
        intent.putExtra("data", feed as Serializable)
        context.startActivity(intent)
    }
}
