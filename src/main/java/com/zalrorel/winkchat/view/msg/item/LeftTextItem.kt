/*
 * Binds a received text message row in a peer-to-peer chat. The text becomes either a span-based
 * string with tappable ranges or HTML-rendered content. The row shows a call icon for av-chat
 * messages and a translation block when one exists. Comment-type messages also start a background
 * request for their feed. The result is kept in curFeed so a tap on the text can open the feed
 * detail screen. Because holders are reused, every bind disposes the previous request and clears
 * curFeed before starting anything new.
 */
package com.zalrorel.winkchat.view.msg.item

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.text.Html
import android.text.Spannable
import android.text.SpannableString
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
import com.zalrorel.winkchat.model.http.NetResult
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.module.nearby.apply.DynamicDetailActivity
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.dp
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.BaseActivity

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.io.Serializable

class LeftTextItem(context: Context, itemView: View, onItemClickListener: OnBindingItemClickListener,
                   onLongClickListener: OnLongClickListener) : P2PViewHolder(context, itemView, onItemClickListener,
    onLongClickListener) {
    val left_text_layout: LinearLayout
    val left_msg: TextView
    val video_msg_left_icon: ImageView
    val left_translate_layout: LinearLayout
    val left_translate: TextView

    init {
        left_text_layout = itemView.findViewById(R.id.left_text_layout)
        left_msg = itemView.findViewById(R.id.left_msg)
        video_msg_left_icon = itemView.findViewById(R.id.video_msg_left_icon)
        left_translate_layout = itemView.findViewById(R.id.left_translate_layout)
        left_translate = itemView.findViewById(R.id.left_translate)
    }

    /**
     * Set only by the feed request's success callback. It stays null until that request finishes,
     * and taps on the text do nothing while it is null.
     */
    var curFeed: Feed? = null

    /**
     * Holds the in-flight feed request so the next bind of this holder can cancel it.
     */
    private var feedDisposable: Disposable? = null

    override fun setData(msgList: MutableList<Msg>, position: Int) {
        super.setData(msgList, position)

        // When the base bind leaves msg null, nothing below runs.
        msg ?: return

        left_text_layout.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                if (v == null) {
                    uploadNullPointerException()
                }
                // Forwards the whole layout and the bound message to the shared item listener.
                onItemClickListener?.onClicked(left_text_layout, msg)
            }
        })

        left_text_layout.setOnTouchListener(viewStartTouchListener)
        left_text_layout.setOnLongClickListener(longClickListener)

        //有多个点击区域的消息用SpannableString处理
        if (msg != null && msg!!.isMultiClick) {
            setMutiClick(left_msg, msg?.clicks, msg?.getShowContent())
        } else {
            // Plain messages render their show content as HTML.
            left_msg.text = Html.fromHtml(msg?.getShowContent())
        }

        val type = msg?.itemType
        // Margins are set in both branches because a reused holder keeps the previous message's
        // value. An av-chat message gets 3dp next to its icon, and any other type gets 16dp with
        // the icon hidden.
        if (type == P2PItemType.leftavchat) {
            video_msg_left_icon.visibility = View.VISIBLE
            val params = left_msg.layoutParams as LinearLayout.LayoutParams
            params.leftMargin = 3.dp.toInt()
            left_msg.layoutParams = params
        } else {
            video_msg_left_icon.visibility = View.GONE
            val params = left_msg.layoutParams as LinearLayout.LayoutParams
            params.leftMargin = 16.dp.toInt()
            left_msg.layoutParams = params
        }

        // Touch and long-click are attached to the translation block only when it is shown.
        if (msg?.translate != null) {
            left_translate_layout.visibility = View.VISIBLE
            left_translate.text = msg?.translate
            left_translate_layout.setOnTouchListener(viewStartTouchListener)
            left_translate_layout.setOnLongClickListener(longClickListener)
        } else {
            left_translate_layout.visibility = View.GONE
        }

        // A null itemType counts as not a comment.
        val isComment = msg?.itemType?.let { it == P2PItemType.comment } ?: false
        // Cancelling first keeps a late response meant for the row's previous message from setting
        // curFeed here.
        feedDisposable?.dispose()
        feedDisposable = null
        curFeed = null
        if (isComment) {
            // Comment messages must carry a CommentAwardAttachment; its scene_id selects the feed
            // to fetch.
            val attachment = msg?.customData as CommentAwardAttachment
            val scene_id = attachment.scene_id

            val observable = iPost.feedGet(scene_id)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe { feedDisposable = it }

            // The holder's context must be a BaseActivity for this cast to succeed.
            observable.subscribe(object : NetResult<Feed>(context as BaseActivity) {
                override fun onSuccess(result: Feed) {
                    curFeed = result
                }
            })

            left_msg.setOnClickListener(object : OnPreventRepeatedClickListener(1000) {
                override fun onPreventClick(v: View?) {
                    if (v == null) {
                        uploadNullPointerException()
                    }
                    // A tap before the response has arrived does nothing.
                    if (curFeed != null) dumpFeedInfo(curFeed!!)
                }
            })
        } else {
            left_msg.setOnClickListener(null)
            // setOnClickListener marks a view clickable even for a null listener. Clickable is
            // therefore reset here, and it stays true only for multi-click text, whose spans still
            // need touches.
            left_msg.isClickable = msg?.isMultiClick == true
        }
    }

    /**
     * The feed goes to DynamicDetailActivity as a Serializable extra under "data", so Feed must
     * implement Serializable.
     */
    fun dumpFeedInfo(feed: Feed) {
        val intent = Intent(context, DynamicDetailActivity::class.java)
        intent.putExtra("data", feed as Serializable)
        context.startActivity(intent)
    }

    /**
     * Each click range [start, end) gets a blue, non-underlined span that starts that click's
     * intent when tapped. For example, start 0 and end 4 cover the first four characters. Ranges
     * must lie inside showContent, or setSpan throws.
     */
    private fun setMutiClick(_leftMsg: TextView?, clicks: List<Msg.MutiClick>?, showContent: String?) {
        val spannable = SpannableString(showContent)

        clicks?.forEach { click ->
            val clickableSpan = object : ClickableSpan() {
                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.color = Color.BLUE
                    ds.isUnderlineText = false
                }

                override fun onClick(view: View) {
                    context.startActivity(click.intent)
                }
            }

            spannable.setSpan(clickableSpan, click.start, click.end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }

        // A transparent highlight hides the selection tint that appears when a span is pressed.
        _leftMsg?.highlightColor = Color.TRANSPARENT
        _leftMsg?.text = spannable
        // LinkMovementMethod is what delivers taps to the ClickableSpans; without it their onClick
        // never fires.
        _leftMsg?.movementMethod = LinkMovementMethod.getInstance()
    }
}
