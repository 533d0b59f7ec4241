/*
 * Closes the given dialog from a click listener whose base class guards against repeated clicks.
 */
package com.zalrorel.winkchat.view.user

import android.app.Dialog
import android.view.View

import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException

class VipDismissClickListener(
        private val view: View,
        private val time: Int,
        delay: Int,
        private val dialog: Dialog

) : OnPreventRepeatedClickListener(delay) {

    override fun onPreventClick(v: View?) {
        // Only a null clicked view triggers uploadNullPointerException.
        v ?: uploadNullPointerException()
        dialog.dismiss()
    }

}
