/*
 * Handles the take-photo option of a bottom dialog: once a click passes the filter, it closes the
 * dialog and passes the listener to the activity's photographByPermissionsCameraAndSd.
 */
package com.zalrorel.winkchat.utils

import android.app.Dialog
import android.view.View
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.BaseActivity

/**
 * Only delay reaches the base class; the listener receives the activity and the captured
 * photo's path.
 */
class TakePhotoClickListener(v: View, time: Int, delay: Int, private val activity: BaseActivity, private val bottomDialog: Dialog
                                     , private val listener: (BaseActivity, ArrayList<String>) -> Unit)
    : OnPreventRepeatedClickListener(delay) {
    override fun onPreventClick(v: View?) {
        // A null view is reported, but it does not stop the dialog from closing or the capture
        // call from running.
        if (v == null) {
            uploadNullPointerException()
        }
        // The dialog is dismissed before the capture call is made.
        DialogUtilKt.tryDismiss(bottomDialog)
        activity.photographByPermissionsCameraAndSd(listener)
    }
}
