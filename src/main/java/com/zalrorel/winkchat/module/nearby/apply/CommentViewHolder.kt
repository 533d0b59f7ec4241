/*
 * Binds one comment from a list into a RecyclerView row: avatar, name and levels, content,
 * relative time, up to three reply lines, a total-replies label, and a like icon with its count.
 * setData is the entry point. It stores the list and position, fills the views, and wires click
 * and long-click handlers that report back through the two listener interfaces given to the
 * constructor. A touch listener records where a press starts, and the long-click handler later
 * passes that x coordinate on. setChildView and setChildCommentText build the reply lines as
 * spannable text.
 */
package com.zalrorel.winkchat.module.nearby.apply

import android.content.Context
import android.os.Build
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ClickableSpan
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.listener.OnBindingItemClickListener
import com.zalrorel.winkchat.listener.OnLongClickListener
import com.zalrorel.winkchat.model.beans.Comment
import com.zalrorel.winkchat.model.beans.User
import com.zalrorel.winkchat.utils.DateUtils
import com.zalrorel.winkchat.utils.extend.click
import com.zalrorel.winkchat.utils.extend.loadUrl
import com.zalrorel.winkchat.utils.extend.toDimenInt
import com.zalrorel.winkchat.view.iwidget.UserInfoView
import com.zalrorel.winkchat.view.iwidget.face.CircleImageView
import com.zalrorel.winkchat.view.user.UserInfoActivity
import com.opensource.svgaplayer.SVGAImageView

/**
 * The class is open and setUserInfo is protected, so a subclass can override setData and reuse the
 * user binding.
 */
open class CommentViewHolder(val context: Context, itemView: View, val onItemClickListener: OnBindingItemClickListener, val onLongClickListener: OnLongClickListener) : RecyclerView.ViewHolder(itemView) {
    /**
     * Holds the last bound list and index; the click lambdas read pos when tapped rather than the
     * position argument.
     */
    var msgList: List<Comment>? = null
    var pos = 0
    /**
     * Written on ACTION_DOWN by viewStartTouchListener; only m_x is forwarded by the long-click
     * handler.
     */
    private var m_x = 0F
    private var m_y = 0F
    val dp25 = toDimenInt(R.dimen.dp25)

    /**
     * Returns false so the event is not consumed and the layout's own click and long-click
     * handling still runs after the press point is stored.
     */
    val viewStartTouchListener = object : View.OnTouchListener{
        override fun onTouch(view: View, motionEvent: MotionEvent): Boolean {
            when (motionEvent.action){
                MotionEvent.ACTION_DOWN -> {
                    m_x = motionEvent.rawX
                    m_y = motionEvent.rawY
                    Log.d("onBindViewHolder", motionEvent.x.toString() + "--" + motionEvent.y.toString())
                }
            }
            return false
        }
    }

    /**
     * Until setData replaces it, this default consumes a long press and does nothing else.
     */
    var longClickListener: View.OnLongClickListener = View.OnLongClickListener { true };
    open fun setData(msgList_: List<Comment>, position: Int) {
        // An out-of-range position returns before any field or view changes, so the row keeps its
        // previous content.
        if(msgList_.size <= position) return
        this.msgList = msgList_
        this.pos = position
        val comment = msgList_?.get(position);

        // Rebuilt on every bind so the captured position matches this row. The y value passed on
        // is the pressed view's height plus 20, not the recorded m_y.
        this.longClickListener = object : View.OnLongClickListener{
            override fun onLongClick(v: View): Boolean {
                onLongClickListener.onLongClick(v, position, m_x, (v.height + 20).toFloat())
                return true
            }
        }

        // Shows the one-based index, e.g. position 4 displays "5L".
        itemView.findViewById<TextView>(R.id.tv_floor).text = (position + 1)?.toString() + "L"
        // Registered on the outer layout so the press point is stored before any inner long click
        // fires.
        itemView.findViewById<LinearLayout>(R.id.feed_comment_item_layout).setOnTouchListener(viewStartTouchListener)
        itemView.findViewById<LinearLayout>(R.id.feed_content_layout).setOnLongClickListener(longClickListener);
        itemView.findViewById<TextView>(R.id.comment_child_tv_0).setOnLongClickListener(longClickListener)
        itemView.findViewById<TextView>(R.id.comment_child_tv_1).setOnLongClickListener(longClickListener)
        itemView.findViewById<TextView>(R.id.comment_child_tv_2).setOnLongClickListener(longClickListener)

        if (comment != null) {
            itemView.findViewById<TextView>(R.id.comment_content).text = comment.content ?: ""
            itemView.findViewById<LinearLayout>(R.id.feed_content_layout).click(500) {
                onItemClickListener.onItemClick(it, pos, comment)
            }
            itemView.findViewById<LinearLayout>(R.id.comment_child_layout).click(1000) {
                onItemClickListener.onLayoutClick(it, pos, comment)
            }

            // Indexes 0 to 2 match the three reply lines that setChildView fills; a line is
            // visible only when the comment has that many replies.
            itemView.findViewById<TextView>(R.id.comment_child_tv_0).click(1000) {
                onItemClickListener.onChildItemClick(it, 0, comment, comment.child_comments.get(0))
            }

            itemView.findViewById<TextView>(R.id.comment_child_tv_1).click(1000) {
                onItemClickListener.onChildItemClick(it, 1, comment, comment.child_comments.get(1))
            }
            itemView.findViewById<TextView>(R.id.comment_child_tv_2).click(1000) {
                onItemClickListener.onChildItemClick(it, 2, comment, comment.child_comments.get(2))
            }

            // When the comment has no user, the avatar, name and their click handlers are not
            // updated in this bind.
            comment.user?.let { user ->
                setUserInfo(user)
                itemView.findViewById<CircleImageView>(R.id.nearby_avater).click(500) {
                    onItemClickListener.onItemHeadClick(it, pos, comment)
                }
                itemView.findViewById<LinearLayout>(R.id.nearby_comment_list_item).click(500) {
                    onItemClickListener.onLayoutClick(it, pos, comment)
                }
            }


            // created_at is multiplied by 1000, treating it as seconds and passing milliseconds,
            // e.g. 60 becomes 60000.
            val createTime = DateUtils.getDateToCurTime(context, comment.created_at * 1000L)
            itemView.findViewById<TextView>(R.id.nearby_comment_time).setText(createTime)

            setChildView(comment)

            // Padding is reapplied on every bind so a recycled row always has the same icon inset.
            itemView.findViewById<SVGAImageView>(R.id.nearby_head_like_iv)?.setPadding(dp25,dp25,dp25,dp25)
            itemView.findViewById<SVGAImageView>(R.id.nearby_head_like_iv)?.setTag(-11, null)
            // The icon is swapped only on API 21 and above; on older versions it keeps whatever
            // image it had.
            if (comment.liked) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    itemView.findViewById<SVGAImageView>(R.id.nearby_head_like_iv).setImageResource(R.mipmap.icon_zan_s1)
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    itemView.findViewById<SVGAImageView>(R.id.nearby_head_like_iv).setImageResource(R.mipmap.icon_zan_u1)
            }

            itemView.findViewById<SVGAImageView>(R.id.nearby_head_like_iv).click(1000) {
                onItemClickListener.onLikeClick(it, pos, comment)
            }

            // A count of zero shows empty text rather than "0".
            if (comment.likes == 0) {
                itemView.findViewById<TextView>(R.id.nearby_head_like_tv)!!.setText("")
            } else {
                itemView.findViewById<TextView>(R.id.nearby_head_like_tv)!!
                    .setText(comment.likes.toString())
            }
        }
    }

    /**
     * Loads the small photo URL as a circle and passes name, the three level values and the VIP
     * flag to UserInfoView.
     */
    protected fun setUserInfo(user: User) {
        itemView.findViewById<CircleImageView>(R.id.nearby_avater).loadUrl(user.photo.small_url, isCircle = true)
        itemView.findViewById<UserInfoView>(R.id.user_info).setUserNameAndLevel(user.name, user.coinlv, user.charmlv, user.viplvl, user.isVip())
    }

    /**
     * Shows one reply line per existing reply, up to three, and hides the rest. For example, two
     * replies leave tv_0 and tv_1 visible and tv_2 gone. A null or empty list hides all three
     * lines and the count label.
     */
    private fun setChildView(comment: Comment){
        //未回复评论时隐藏回复控件
        if (comment.child_comments != null && comment.child_comments.size > 0) {
            itemView.findViewById<TextView>(R.id.comment_child_tv_0).visibility = View.VISIBLE
            setChildCommentText(itemView.findViewById<TextView>(R.id.comment_child_tv_0), comment.child_comments[0])
            if (comment.child_comments.size > 1) {
                itemView.findViewById<TextView>(R.id.comment_child_tv_1).visibility = View.VISIBLE
                setChildCommentText(itemView.findViewById<TextView>(R.id.comment_child_tv_1), comment.child_comments[1])
            } else {
                itemView.findViewById<TextView>(R.id.comment_child_tv_1).visibility = View.GONE
            }
            if (comment.child_comments.size > 2) {
                itemView.findViewById<TextView>(R.id.comment_child_tv_2).visibility = View.VISIBLE
                setChildCommentText(itemView.findViewById<TextView>(R.id.comment_child_tv_2), comment.child_comments[2])
            } else {
                itemView.findViewById<TextView>(R.id.comment_child_tv_2).visibility = View.GONE
            }
            // child_count is checked separately from the list size; e.g. a count of 7 is formatted
            // into the Comment_TotalCount string, while a count of 3 or less hides the label.
            if (comment.child_count > 3) {
                itemView.findViewById<TextView>(R.id.comment_child_num_tv).visibility = View.VISIBLE;
                val text = String.format(context!!.getText(R.string.Comment_TotalCount).toString(), comment!!.child_count.toString())
                itemView.findViewById<TextView>(R.id.comment_child_num_tv).text = text
            } else itemView.findViewById<TextView>(R.id.comment_child_num_tv).visibility = View.GONE;
        } else {
            itemView.findViewById<TextView>(R.id.comment_child_tv_0).visibility = View.GONE
            itemView.findViewById<TextView>(R.id.comment_child_tv_1).visibility = View.GONE
            itemView.findViewById<TextView>(R.id.comment_child_tv_2).visibility = View.GONE
            itemView.findViewById<TextView>(R.id.comment_child_num_tv).visibility = View.GONE
        }
    }

    /**
     * Opens UserInfoActivity for the given account using this holder's context.
     */
    fun dumpUserInfo(uid: String) {
        val builder: UserInfoActivity.Builder = UserInfoActivity.Builder().setAccount(uid)
        context.startActivity(builder.build(context))
    }

    /**
     * Builds "name: content", or "name reply replyName: content" when is_reply is set. Each
     * segment gets its own ClickableSpan.
     */
    private fun setChildCommentText(tv: TextView, comment: Comment?) {
        var text: String? = ""
        val spanBuilder = SpannableStringBuilder(text)
        // length marks the start of the next segment, and each span runs from it to the builder's
        // new end. For example, the name "Ann" spans 0 to 3, then ": hi" spans 3 to 7.
        var length: Int = spanBuilder.length
        text = comment?.user?.name ?: ""
        spanBuilder.append(text)
        spanBuilder.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
            }
        }, 0, spanBuilder.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        if (comment?.is_reply!!) {
            length = spanBuilder.length
            // The localized reply word is padded with spaces so it sits apart from both names.
            text = " " + context.getString(R.string.Comment_Reply) + " "
            spanBuilder.append(text)
            spanBuilder.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                }
            }, length, spanBuilder.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
            length = spanBuilder.length
            text = comment?.reply!!.name ?: ""
            spanBuilder.append(text)
            spanBuilder.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                }
            }, length, spanBuilder.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        }
        length = spanBuilder.length
        text = ": " + (comment?.content ?: "")
        spanBuilder.append(text)
        spanBuilder.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
            }
        }, length, spanBuilder.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        // BufferType.SPANNABLE makes the TextView keep the spans instead of flattening them to
        // plain text.
        tv.setText(spanBuilder, TextView.BufferType.SPANNABLE)
    }

}
