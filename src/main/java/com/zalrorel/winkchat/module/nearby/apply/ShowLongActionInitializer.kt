/*
 * Fills the long-press action sheet for a comment shown in DynamicDetailActivity. Cancel, report,
 * copy and delete each get a listener built from the activity and the comment. The title shows
 * "name:content", and the current user's id decides which actions are visible.
 */
package com.zalrorel.winkchat.module.nearby.apply

import android.view.View
import android.widget.TextView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.listener.InitView
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.beans.Comment

class ShowLongActionInitializer(val activity: DynamicDetailActivity, val comment: Comment) :
        InitView {

    override fun initView(view: View) {
        view.findViewById<TextView>(R.id.select_from_cancel).setOnClickListener(
                DismissDialogListener(activity)
        )
        view.findViewById<TextView>(R.id.select_from_inform)
                .setOnClickListener(ReportCommentListener(activity, comment))
        view.findViewById<TextView>(R.id.select_from_copy)
                .setOnClickListener(CopyContentListener(activity, comment))
        view.findViewById<TextView>(R.id.select_from_delete)
                .setOnClickListener(ConfirmDeleteListener(activity, comment))
        val titleView = view.findViewById<TextView>(R.id.select_from_title)
        titleView.text = "${comment.user.name}:${comment.content}"
        // An empty string is used when no user id is available.
        val userId = UserManager.getInstance().userId ?: ""
        // Delete is offered to the dynamic's owner, the comment's author, or the user whose id is
        // the comment's parent_user_id; everyone else has it hidden.
        if (activity.mfeed?.user_id != userId//动态主人
                && comment.user_id != userId    //评论主人
                && comment.parent_user_id != userId
        ) {
            view.findViewById<TextView>(R.id.select_from_delete).visibility = View.GONE
        } else {
            view.findViewById<TextView>(R.id.select_from_delete).visibility = View.VISIBLE
        }

        // Report appears only on comments written by someone else, never on the current user's
        // own.
        if (comment.user_id != userId) {
            view.findViewById<TextView>(R.id.select_from_inform).visibility = View.VISIBLE
        } else {
            view.findViewById<TextView>(R.id.select_from_inform).visibility = View.GONE
        }
    }
}
