/*
 * On every click, with no repeat-click filtering, dismisses the given dialog.
 */
package com.zalrorel.winkchat.utils

import android.app.Dialog
import android.view.View

class UnlockCloseDismissClickListener(private val dialog: Dialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        dialog.dismiss()
    }
}
