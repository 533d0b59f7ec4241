/*
 * Closes the given dialog through DialogUtilKt.tryDismiss, with no repeat-click filtering, and is
 * used for the cancel text.
 */
package com.zalrorel.winkchat.view.audio.room

import android.app.Dialog
import android.view.View
import com.zalrorel.winkchat.utils.DialogUtilKt

internal class DismissDialogClickListener(private val dialog: Dialog) : View.OnClickListener {

    override fun onClick(v: View?) {
        DialogUtilKt.tryDismiss(dialog)
    }

}
