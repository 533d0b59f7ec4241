package com.zalrorel.winkchat.module.nearby.apply

import android.view.View
import com.zalrorel.winkchat.model.beans.nearby.Comment
import com.zalrorel.winkchat.utils.DialogUtilKt
import com.zalrorel.winkchat.view.report.ReportActivity

/**
 * Closes the options dialog and opens the report screen for a comment. The comment's user id, the
 * scene "comment" and the comment id are set on the builder.
 */
class ReportCommentListener(
    private val activity: DynamicDetailActivity,
    private val comment: Comment
) : View.OnClickListener {
    override fun onClick(p0: View?) {
        activity.dialog?.let { DialogUtilKt.tryDismiss(it) }
        activity.dialog = null
        activity.startActivity(
            ReportActivity.Builder()
                .setAccount(comment.user_id).setScene("comment")
                .setSceneId(comment.id!!)
                .build(activity)
        )
    }
}
