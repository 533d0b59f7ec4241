/*
 * Click handler that closes the activity's back dialog, if one is set, with repeated clicks
 * filtered by the given interval.
 */
package com.zalrorel.winkchat.view

import android.view.View
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException

class ComeBackGiftCloseListener(view: View, time: Int, interval: Int, val mainHomeActivity: MainHomeActivity) :
    OnPreventRepeatedClickListener(interval) {
    override fun onPreventClick(v: View?) {
        // A null view is only reported; the dialog is still dismissed.
        if (v == null) {
            uploadNullPointerException()
        }
        mainHomeActivity.backDialog?.dismiss()
    }
}
