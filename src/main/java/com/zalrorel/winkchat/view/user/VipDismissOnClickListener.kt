/*
 * Dismisses the held dialog whenever the view it is attached to is clicked.
 */
package com.zalrorel.winkchat.view.user

import android.app.Dialog
import android.view.View

class VipDismissOnClickListener(private val dialog: Dialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        dialog.dismiss()
    }


}
