/*
 * Closes the given alert dialog whenever the view this listener is attached to is clicked.
 */
package com.zalrorel.winkchat.view

import android.view.View
import androidx.appcompat.app.AlertDialog

class DialogDismissClickListener(
    private val dialog: AlertDialog
) : View.OnClickListener {
    override fun onClick(v: View?) = dialog.dismiss()
}
