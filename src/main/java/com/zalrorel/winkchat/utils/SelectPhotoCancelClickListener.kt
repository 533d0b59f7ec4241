/*
 * On every click, with no repeat-click filtering, dismisses the given bottom dialog through
 * DialogUtilKt.tryDismiss.
 */
package com.zalrorel.winkchat.utils

import android.app.Dialog
import android.view.View

internal class SelectPhotoCancelClickListener(private val bottomDialog: Dialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        DialogUtilKt.tryDismiss(bottomDialog)
    }
}
