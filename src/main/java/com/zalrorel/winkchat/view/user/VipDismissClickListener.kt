package com.zalrorel.winkchat.view.user

import android.view.View
import androidx.appcompat.app.AlertDialog
import com.zalrorel.winkchat.utils.DialogUtilKt

/**
 * Closes the given dialog through tryDismiss, whatever view was clicked.
 */
internal class VipDismissClickListener(private val dialog: AlertDialog) : View.OnClickListener{
    override fun onClick(v: View?) {
        DialogUtilKt.tryDismiss(dialog)
    }
}
