/*
 * Closes the options dialog, copies the comment's text to the system clipboard and confirms this
 * with a toast.
 */
package com.zalrorel.winkchat.module.nearby.apply

import android.content.ClipboardManager
import android.content.Context
import android.view.View
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.beans.nearby.Comment
import com.zalrorel.winkchat.utils.DialogUtilKt
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.view.toast.IToast

class CopyContentListener(
    private val activity: DynamicDetailActivity,
    private val comment: Comment
) : View.OnClickListener {
    override fun onClick(p0: View?) {
        activity.dialog?.let { DialogUtilKt.tryDismiss(it) }
        activity.dialog = null
        val cm =
            activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        cm.text = comment.content
        IToast.show(activity, toText(R.string.Wd_copySucess))
    }
}
