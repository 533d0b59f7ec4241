/*
 * A click handler built on OnPreventRepeatedClickListener with the given delay. Each accepted
 * click cancels alertDialog and then sets it to null.
 */
package com.zalrorel.winkchat.utils

import android.app.Dialog
import android.view.View
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException

class ReportDialogClickListener(private val v: View, val time:Int, delay: Int):OnPreventRepeatedClickListener(delay) {
    override fun onPreventClick(view: View?) {
        // A null view is reported, but handling goes on and the dialog is still cancelled.
        if (view == null) {
            uploadNullPointerException()
        }

            if (alertDialog != null) alertDialog?.cancel()
            alertDialog = null

    }
}
