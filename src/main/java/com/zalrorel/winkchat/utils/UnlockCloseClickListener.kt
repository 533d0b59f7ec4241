/*
 * After a click passes the base listener's repeat-click filter, it closes the unlock dialog, even
 * when the view is null.
 */
package com.zalrorel.winkchat.utils

import android.app.Dialog
import android.view.View
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException

class UnlockCloseClickListener(v: View, time: Int, delay: Int, private val dialog: Dialog)
    : OnPreventRepeatedClickListener(delay) {
    override fun onPreventClick(v: View?) {
        if (v == null) {
            uploadNullPointerException()
        }
        // Calls dismiss directly rather than through DialogUtilKt.tryDismiss.
        dialog.dismiss()
    }
}
