/*
 * Click listener that dismisses the dialog it was given when the view is clicked.
 */
package com.zalrorel.winkchat.emoji

import android.app.Dialog
import android.view.View

private class DismissOnClickListener(private val dialog: Dialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        dialog.dismiss()
    }
}
