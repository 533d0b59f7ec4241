/*
 * After a click passes the repeat-click filter, it dismisses the photo bottom dialog through
 * tryDismiss and then runs the onDelete callback.
 */
package com.zalrorel.winkchat.utils

import android.app.Dialog
import android.view.View
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException

class SelectPhotoDeleteClickListener(v: View, time: Int, delay: Int, private val bottomDialog: Dialog, private val onDelete: () -> Unit)
    : OnPreventRepeatedClickListener(delay) {
    override fun onPreventClick(v: View?) {
        // A null view is reported, but the dialog still closes and onDelete still runs.
        if (v == null) {
            uploadNullPointerException()
        }
        DialogUtilKt.tryDismiss(bottomDialog)
        onDelete()
    }
}
