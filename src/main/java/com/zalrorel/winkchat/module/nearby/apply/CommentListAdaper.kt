/*
 * Turns a list of Comment objects into feed_comment_item rows for an LtAdapter-based list. Each
 * CommentViewHolder gets the whole list plus its position, along with the same click and
 * long-click listeners given to the adapter.
 */
package com.zalrorel.winkchat.module.nearby.apply

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.listener.OnBindingItemClickListener
import com.zalrorel.winkchat.listener.OnLongClickListener
import com.zalrorel.winkchat.model.beans.Comment
import com.lt.ltviewsx.lt_recyclerview.LtAdapter
import com.lt.ltviewsx.lt_recyclerview.LtRecyclerViewManager

/**
 * If no bottomRefreshView is passed, the default view from LtRecyclerViewManager is used.
 */
class CommentListAdaper constructor(
    val context: Context, val msgList: List<Comment>,
    val onItemClickListener: OnBindingItemClickListener, val onLongClickListener: OnLongClickListener,
    bottomRefreshView: View = LtRecyclerViewManager.defaultBottomRefreshView
) : LtAdapter<CommentViewHolder>(
    bottomRefreshView
) {

    override fun onLtCreateViewHolder(parent: ViewGroup, viewType: Int): CommentViewHolder {
        val rootView: View = LayoutInflater.from(parent.context).inflate(R.layout.feed_comment_item, parent, false)

        return CommentViewHolder(context, rootView, onItemClickListener, onLongClickListener)
    }

    override fun getLtItemCount(): Int {
        return msgList.size
    }

    override fun onLtBindViewHolder(holder: CommentViewHolder, position: Int) {
        // Skips positions outside msgList. With a 3-item list, position 3 is not bound.
        if (msgList.size > position && position >= 0) {
            holder.setData(msgList, position)
        }
    }
}
