package com.zalrorel.winkchat.module.nearby.apply

import android.view.View
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.beans.nearby.Comment
import com.zalrorel.winkchat.model.http.NetResult
import com.zalrorel.winkchat.model.http.getIPost
import com.zalrorel.winkchat.utils.DialogUtil
import com.zalrorel.winkchat.utils.DialogUtilKt
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Asks for confirmation, then deletes a comment. The first click closes the options dialog and
 * shows a fresh confirm dialog in activity.confirmDialog. Confirming dismisses it and calls
 * commentDelete on the io scheduler. On success, back on the main thread, mSinceId is set to 0 and
 * getData reloads the list from the start.
 */
class ConfirmDeleteListener(
    private val activity: DynamicDetailActivity,
    private val comment: Comment
) : View.OnClickListener {
    override fun onClick(p0: View?) {
        activity.dialog?.let { DialogUtilKt.tryDismiss(it) }
        activity.dialog = null
        // Any earlier confirm dialog is dismissed before the field is overwritten, so no dialog
        // stays on screen without a reference.
        if (activity.confirmDialog != null) {
            activity.confirmDialog?.let { DialogUtilKt.tryDismiss(it) }
        }
        activity.confirmDialog = DialogUtil.createIosDialog(
                activity, null,
                activity.getString(R.string.Comment_DeleteSubTitle),
                activity.getString(R.string.Common_Cancel),
                View.OnClickListener {
                    if (activity.confirmDialog != null) {
                        activity.confirmDialog?.let { DialogUtilKt.tryDismiss(it) }
                    }
                },
                activity.getString(R.string.Common_Sure),
                View.OnClickListener {
                    if (activity.confirmDialog != null) {
                        activity.confirmDialog?.let { DialogUtilKt.tryDismiss(it) }
                    }
                    getIPost().commentDelete(comment.id).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(object : NetResult<Boolean>(activity) {
                            // The Boolean result is not checked, so any successful response
                            // reloads.
                            override fun onSuccess(result: Boolean) {
                                activity.mSinceId = 0
                                activity.getData()
                            }
                        })
                }, true, true,
            R.color.color_grey_999999, R.color.color_ff1185ff
        )
        activity.confirmDialog?.show()
    }
}
