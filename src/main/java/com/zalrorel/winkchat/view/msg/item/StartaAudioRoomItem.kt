/*
 * Binds a left-side chat row: a localized notice with the message content in blue, an optional
 * translation, and an icon that depends on the item type. setData wires clicks, touches and long
 * presses on the bubble to listeners from the base holder, and a tap on the text opens a user
 * profile. For comment messages it also fetches a Feed in the background, keeps it in curFeed, and
 * swaps the text tap so that it opens the feed's detail screen once the fetch has succeeded.
 */
package com.zalrorel.winkchat.view.msg.item

import android.content.Context
import android.content.Intent
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.listener.OnBindingItemClickListener
import com.zalrorel.winkchat.listener.OnLongClickListener
import com.zalrorel.winkchat.model.beans.Msg
import com.zalrorel.winkchat.model.beans.nearby.Feed
import com.zalrorel.winkchat.model.extension.CommentAwardAttachment
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.model.http.NetResult
import com.zalrorel.winkchat.module.nearby.apply.DynamicDetailActivity
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.format
import com.zalrorel.winkchat.utils.extend.toColorSpan
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.BaseActivity

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import com.zalrorel.winkchat.view.user.UserInfoActivity

class StartaAudioRoomItem(context: Context, itemView: View, onItemClickListener: OnBindingItemClickListener, onLongClickListener: OnLongClickListener) : P2PViewHolder(context, itemView, onItemClickListener, onLongClickListener) {

    /**
     * Feed for the comment message being shown. It is reset to null each time a comment message is
     * bound, so a tap made before the request returns does nothing.
     */
    var curFeed: Feed? = null

    override fun setData(msgList: MutableList<Msg>, position: Int) {
        super.setData(msgList, position)
        // Nothing below runs when the base holder has no message for this position.
        if (msg == null) return

        // A 500 ms repeat guard drops rapid double taps before the item listener receives the
        // layout and the message.
        itemView.findViewById<LinearLayout>(R.id.left_text_layout).setOnClickListener(object: OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                if (v == null) uploadNullPointerException()
                onItemClickListener?.onClicked(itemView.findViewById<LinearLayout>(R.id.left_text_layout), msg)
            }
        })
        itemView.findViewById<LinearLayout>(R.id.left_text_layout).setOnTouchListener(viewStartTouchListener)
        itemView.findViewById<LinearLayout>(R.id.left_text_layout).setOnLongClickListener(longClickListener)

        val content = R.string.Live_established_imMsg.toText()
        // Finds where the placeholder starts so that only the substituted content is colored. For
        // example, with "Hi %s!" and showContent "Ann", quoteStart is 3 and the range is 3..6;
        // with null content the length falls back to 0.
        val quoteStart = content.indexOf("%s")
        itemView.findViewById<TextView>(R.id.left_msg).text = format(content, msg?.showContent).toColorSpan(quoteStart..quoteStart + (msg?.showContent?.length ?: 0), 0xFF0000FF.toInt()) // 蓝色

        itemView.findViewById<TextView>(R.id.left_msg).setOnClickListener(object: OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                if (v == null) uploadNullPointerException()
                // Opens the profile of the account held in msg.thumb.
                context.startActivity(UserInfoActivity.Builder().setAccount(msg?.thumb).build(context))
            }
        })

        // The video icon shows only for leftavchat items and is hidden otherwise, so a recycled
        // row never keeps it.
        if (msg?.itemType == P2PItemType.leftavchat) {
            itemView.findViewById<ImageView>(R.id.video_msg_left_icon).visibility = View.VISIBLE
        } else {
            itemView.findViewById<ImageView>(R.id.video_msg_left_icon).visibility = View.GONE
        }

        // 翻译
        msg?.translate?.let {
            // The translation gets the same touch and long-press handling as the bubble. Without a
            // translation the layout is hidden, so a recycled row does not show a stale one.
            itemView.findViewById<LinearLayout>(R.id.left_translate_layout).visibility = View.VISIBLE
            itemView.findViewById<TextView>(R.id.left_translate).text = msg?.translate
            itemView.findViewById<LinearLayout>(R.id.left_translate_layout).setOnTouchListener(viewStartTouchListener)
            itemView.findViewById<LinearLayout>(R.id.left_translate_layout).setOnLongClickListener(longClickListener)
        } ?: kotlin.run {
            itemView.findViewById<LinearLayout>(R.id.left_translate_layout).visibility = View.GONE
        }

        if (msg?.itemType?.equals(P2PItemType.comment) == true) {
            // For comment items, customData must be a CommentAwardAttachment, or this cast throws.
            val extend = msg?.customData as CommentAwardAttachment
            curFeed = null
            // Identity snapshot that lets the response handler tell whether the holder was rebound
            // meanwhile.
            val boundMsg = msg
            extend?.let {
                // Requires the holder's context to be a BaseActivity, or the cast throws. The
                // result arrives asynchronously, and curFeed is only assigned on success while
                // the holder still shows the same message, so a failed request leaves it null.
                iPost.feedGet(it.scene_id).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : NetResult<Feed>(context as BaseActivity) {
                    override fun onSuccess(result: Feed) {
                        if (msg === boundMsg) curFeed = result
                    }
                })
            }

            // Replaces the profile listener set above with a 1000 ms guard. Taps are ignored until
            // the feed has loaded.
            itemView.findViewById<TextView>(R.id.left_msg).setOnClickListener(object: OnPreventRepeatedClickListener(1000) {
                override fun onPreventClick(v: View?) {
                    if (v == null) uploadNullPointerException()
                    if (curFeed != null) {
                        dumpFeedInfo(curFeed!!)
                    }
                }
            })
        }
    }

    /**
     * Starts the detail screen and passes the feed under the "data" extra.
     */
    fun dumpFeedInfo(feed: Feed) {
        context.startActivity(Intent(context, DynamicDetailActivity::class.java).also {
            it.putExtra("data", feed)
        })
    }

    /**
     * Turns showContent into text where each MutiClick range from start to end becomes a blue,
     * non-underlined link that starts that entry's intent.
     */
    private fun setMutiClick(left_msg: TextView?, mutiClicks: List<Msg.MutiClick>?, showContent: String) {
        val spannable = SpannableString(showContent)
        mutiClicks?.forEach {
            val click = object : ClickableSpan() {
                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.color = 0xFF0000FF.toInt() // 蓝色
                    ds.isUnderlineText = false
                }
                override fun onClick(view: View) {
                    context.startActivity(it.intent)
                }
            }

            // With exclusive bounds, text inserted at either edge of a range stays outside the
            // link.
            spannable.setSpan(click, it.start, it.end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }

        // A zero highlight color removes the colored backdrop drawn while a link is pressed.
        left_msg?.highlightColor = 0
        left_msg?.text = spannable
        left_msg?.movementMethod = LinkMovementMethod.getInstance() //要让点击事件有效必须设置此属性
    }

}
