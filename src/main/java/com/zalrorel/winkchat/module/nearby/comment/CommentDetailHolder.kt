/*
 * Binds one comment row in a RecyclerView: the author's avatar and name, a relative time, a like
 * button with its count, and the comment text with clickable parts. setData runs on each bind and
 * rebuilds the long-click listener before setChildCommentText, because the text view is given
 * whatever longClickListener holds at that moment. viewStartTouchListener records the raw
 * touch-down point in m_x and m_y, and the long-click handler later passes m_x to the
 * OnLongClickListener. A like tap checks login, swaps the icon at once, and calls iPost on an io
 * scheduler. When the server returns true, it updates the Comment's liked and likes fields and the
 * count text on the main thread.
 */
package com.zalrorel.winkchat.module.nearby.comment

import android.content.Context
import android.graphics.Color
import android.os.Build
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.listener.OnBindingItemClickListener
import com.zalrorel.winkchat.listener.OnLongClickListener
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.beans.Comment
import com.zalrorel.winkchat.model.beans.User
import com.zalrorel.winkchat.model.http.NetResult
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.module.nearby.widgets.LinkMovementClickMethod
import com.zalrorel.winkchat.utils.DateUtils
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.loadUrl
import com.zalrorel.winkchat.utils.extend.showSvga
import com.zalrorel.winkchat.utils.extend.toDimenInt
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.BaseActivity
import com.zalrorel.winkchat.view.iwidget.UserInfoView
import com.zalrorel.winkchat.view.iwidget.face.CircleImageView
import com.zalrorel.winkchat.view.user.UserInfoActivity
import com.opensource.svgaplayer.SVGAImageView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

open class CommentDetailHolder : RecyclerView.ViewHolder {
    val context: Context
    val onItemClickListener: OnBindingItemClickListener
    val onLongClickListener: OnLongClickListener
    /**
     * Raw screen coordinates from the last ACTION_DOWN seen by viewStartTouchListener; they stay 0
     * until such an event arrives.
     */
    private var m_x: Float = 0f
    private var m_y: Float = 0f

    /**
     * Resolved once per holder; this is the resting padding of the like icon, which is removed
     * while the like animation plays.
     */
    private val dp25 = R.dimen.dp25.toDimenInt()

    constructor(
        context: Context,
        itemView: View,
        onItemClickListener: OnBindingItemClickListener,
        onLongClickListener: OnLongClickListener
    ) : super(itemView) {
        this.context = context
        this.onItemClickListener = onItemClickListener
        this.onLongClickListener = onLongClickListener
    }

    /**
     * Returning false leaves the event unconsumed, so the view's own click and long-click handling
     * still run after the point is recorded.
     */
    val viewStartTouchListener = View.OnTouchListener { v, event ->
        if (event.action == MotionEvent.ACTION_DOWN) {
            m_x = event.rawX
            m_y = event.rawY
            Log.d("onBindViewHolder", "${event.x}--${event.y}")
        }
        false
    }

    /**
     * This default consumes long presses and does nothing; setData replaces it on every bind.
     */
    var longClickListener = View.OnLongClickListener {
        return@OnLongClickListener true
    }
    var pos: Int = 0
    open fun setData(
        comment: Comment,
        position: Int
    ) {
        this.pos = position
        // Recreated per bind so the lambda captures the current position. The y passed is the view
        // height plus 20, not the touch y. Returning true keeps a click from following the long
        // press.
        longClickListener = View.OnLongClickListener {
            onLongClickListener.onLongClick(it, position, m_x, (it.height + 20).toFloat())
            return@OnLongClickListener true
        }
        itemView.findViewById<LinearLayout>(R.id.feed_content_layout)
            .setOnLongClickListener(longClickListener)

        // Avatar and row click handlers are set only when the comment has a user; otherwise they
        // are cleared along with the avatar image and the name.
        comment.user?.apply {
            setUserInfo(this)

            itemView.findViewById<CircleImageView>(R.id.nearby_avater).setOnClickListener(object :
                OnPreventRepeatedClickListener(500) {
                override fun onPreventClick(v: View?) {
                    v ?: uploadNullPointerException()
                    dumpUserInfo(comment.user_id)
                }
            })
            itemView.findViewById<LinearLayout>(R.id.nearby_comment_list_item).setOnClickListener(object :
                OnPreventRepeatedClickListener(500) {
                override fun onPreventClick(v: View?) {
                    v ?: uploadNullPointerException()
                    dumpUserInfo(comment.user_id)
                }
            }
            )
        } ?: run {
            // Holders are recycled, so without this a row with no user would keep the previous
            // comment's avatar, name and click targets.
            itemView.findViewById<CircleImageView>(R.id.nearby_avater).setImageDrawable(null)
            itemView.findViewById<UserInfoView>(R.id.user_info).setUserNameAndLevel(null, 0, 0, 0, false)
            itemView.findViewById<CircleImageView>(R.id.nearby_avater).setOnClickListener(null)
            itemView.findViewById<LinearLayout>(R.id.nearby_comment_list_item).setOnClickListener(null)
        }

        // created_at is in seconds and the Long multiplier yields milliseconds as a Long, e.g.
        // 1700 becomes 1700000L.
        val time = DateUtils.getDateToCurTime(context, comment.created_at * 1000L)
        itemView.findViewById<TextView>(R.id.nearby_comment_time).text = time

        itemView.findViewById<SVGAImageView>(R.id.nearby_head_like_iv).apply {
            setPadding(dp25, dp25, dp25, dp25)
            // Tag key -11 acts as a flag: "" means the like animation is playing and null means
            // idle. Resetting it here on rebind makes a still-running animation's completion
            // callback skip its restore.
            setTag(-11, null)
            //如果当前已经是点赞，点击不触发svg动画
            if (comment.liked) {
                // The icon is only swapped on API 21 and above; on older versions the view keeps
                // whatever image it had.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    itemView.findViewById<SVGAImageView>(R.id.nearby_head_like_iv).setImageResource(R.mipmap.icon_zan_s1)
                }
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    itemView.findViewById<SVGAImageView>(R.id.nearby_head_like_iv).setImageResource(R.mipmap.icon_zan_u1)
                }
            }

            setOnClickListener(object : OnPreventRepeatedClickListener(1000) {
                override fun onPreventClick(v: View?) {
                    v ?: uploadNullPointerException()
                    // Nothing happens unless the user is logged in. The holder's context must be a
                    // BaseActivity, because it is cast for both the login check and NetResult.
                    if (UserManager.getInstance().judgeLoginAndShowDialog(this@CommentDetailHolder.context as BaseActivity).first == UserManager.LoginState.LOGINED) {

                        if (comment.liked) {
                            // The icon switches to the unliked state before the request returns.
                            // The liked flag and the count change only when the server answers
                            // true.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                itemView.findViewById<SVGAImageView>(R.id.nearby_head_like_iv).setImageResource(R.mipmap.icon_zan_u1)
                            }
                            iPost.commentUnlike(comment.id)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(object : NetResult<Boolean>(this@CommentDetailHolder.context as BaseActivity) {
                                    override fun onSuccess(result: Boolean) {
                                        if (result) {
                                            comment.liked = false
                                            // The guard keeps the count from going negative; with
                                            // likes at 1 an unlike gives 0, and the label becomes
                                            // empty.
                                            if (comment.likes > 0) {
                                                comment.likes--
                                            }
                                            if (comment.likes == 0) {
                                                itemView.findViewById<TextView>(R.id.nearby_head_like_tv)
                                                    .text = ""
                                            } else {
                                                itemView.findViewById<TextView>(R.id.nearby_head_like_tv)
                                                    .text = "${comment.likes}"
                                            }
                                        }
                                    }
                                })
                        } else {

                            // Clearing the image and padding lets the animation fill the view, and
                            // the "" tag marks it as playing. The callback restores the padding
                            // and the liked icon only if no rebind has reset the tag to null.
                            itemView.findViewById<SVGAImageView>(R.id.nearby_head_like_iv).apply {
                                setImageResource(0)
                                setPadding(0, 0, 0, 0)
                                setTag(-11, "")
                                showSvga("zan") {
                                    if (itemView.findViewById<SVGAImageView>(R.id.nearby_head_like_iv)
                                            .getTag(-11) == null
                                    ) {
                                        return@showSvga
                                    }

                                    itemView.findViewById<SVGAImageView>(R.id.nearby_head_like_iv)
                                        .setPadding(dp25, dp25, dp25, dp25)
                                    itemView.findViewById<SVGAImageView>(R.id.nearby_head_like_iv)
                                        .setImageResource(R.mipmap.icon_zan_s1)
                                    itemView.findViewById<SVGAImageView>(R.id.nearby_head_like_iv)
                                        .setTag(-11, null)
                                }
                            }
                            iPost.commentLike(comment.id)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(object : NetResult<Boolean>(this@CommentDetailHolder.context as BaseActivity) {
                                    override fun onSuccess(result: Boolean) {
                                        if (result) {
                                            comment.liked = true
                                            // For example, 4 becomes 5 and the label reads "5".
                                            // liked is now true, so the next tap takes the unlike
                                            // branch.
                                            comment.likes++
                                            itemView.findViewById<TextView>(R.id.nearby_head_like_tv)
                                                .text = "${comment.likes}"
                                        }
                                    }
                                })
                        }
                    }
                }
            })
        }
        // A zero count shows an empty label rather than "0", matching the unlike path above.
        if (comment.likes == 0) {
            itemView.findViewById<TextView>(R.id.nearby_head_like_tv).text = ""
        } else {
            itemView.findViewById<TextView>(R.id.nearby_head_like_tv).text = "${comment.likes}"
        }

        var tv = itemView.findViewById<TextView>(R.id.comment_content)
        setChildCommentText(tv, comment)
    }

    fun dumpUserInfo(uid: String) {
        var intent = UserInfoActivity.Builder()
            .setAccount(uid)
            .build(context)
        context.startActivity(intent)
    }

    protected fun setUserInfo(user: User) {
        itemView.findViewById<CircleImageView>(R.id.nearby_avater).loadUrl(user.photo.small_url, isCircle = true)
        itemView.findViewById<UserInfoView>(R.id.user_info).setUserNameAndLevel(
            user.name, user.coinlv, user.charmlv, user.viplvl, user.isVip()
        )
    }

    /**
     * Builds "label name: content" for replies and just the content otherwise, tracking where each
     * clickable part starts and ends. For example, if the label plus its space is 6 chars and the
     * name is "Ann", then i=6, position=9, and contentStart=11.
     */
    private fun setChildCommentText(tv: TextView, comment: Comment) {
        // This movement method makes the ClickableSpans respond to taps. Long-pressing the text
        // reuses the row's long-click listener set in setData.
        tv.movementMethod = LinkMovementClickMethod.getInstance();
        tv.setOnLongClickListener(longClickListener)
        var reply = SpannableStringBuilder("")
        val isRepsonse: Boolean = comment.is_reply
        var i = 0
        var position = 0
        if (isRepsonse) {
            reply.append(context.getString(R.string.Comment_Reply) + " ")
            i = reply.length
            reply.append(comment.reply.name ?: "")
            position = reply.length
            reply.append(": ")
        }
        var contentStart = reply.length
        reply.append(comment.content)
        var j = reply.length

        // position stays 0 for non-replies, so only replies get a name span. Tapping it opens the
        // profile of reply_to rather than the comment's author.
        if (position > 0) {
            reply.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    dumpUserInfo (comment.reply_to)
                }

                override fun updateDrawState(ds: TextPaint) { // 改变文字的风格
                    super.updateDrawState(ds)
                    ds.color = Color.parseColor("#00BBFF")
                    ds.isUnderlineText = false
                }
            }, i, position, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
        }

        // Taps on the content part are forwarded to onItemClickListener with the
        // feed_content_layout view. This gives the text the row's click behaviour, while the name
        // span opens a profile instead.
        reply.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                onItemClickListener?.onClicked(
                    itemView.findViewById<LinearLayout>(R.id.feed_content_layout)
                    , comment
                )
            }

            override fun updateDrawState(ds: TextPaint) { // 改变文字的风格
                super.updateDrawState(ds)
                ds.color = ContextCompat.getColor(context, R.color.comment_child_content)
                ds.isUnderlineText = false
            }
        }, contentStart, j, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)

        // SPANNABLE keeps the spans attached to the text so the movement method can find them on
        // touch.
        tv.setText(reply, TextView.BufferType.SPANNABLE)


    }
}
