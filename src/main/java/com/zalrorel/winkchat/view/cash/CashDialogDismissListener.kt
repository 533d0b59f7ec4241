/*
 * Click listener that dismisses its dialog whatever view was clicked.
 */
package com.zalrorel.winkchat.view.cash

import android.app.Dialog
import android.view.View

class CashDialogDismissListener(val dialog: Dialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        dialog.dismiss()
    }
}
