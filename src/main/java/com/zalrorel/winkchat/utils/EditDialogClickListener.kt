/*
 * Handles the confirm tap of an edit dialog. It reads the etContent text and shows a toast if the
 * text is empty. Otherwise it passes the text to the config's listener and, when auto-dismiss is
 * set, closes the dialog and clears the shared reference.
 */
package com.zalrorel.winkchat.utils

import android.view.View
import android.widget.EditText
import android.widget.Toast
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException

class EditDialogClickListener(
    v: View,
    t: Int,
    f: Int,
    private val outer: EditDialogConfig,
    private val dialogView: View
) : OnPreventRepeatedClickListener(f) {
    override fun onPreventClick(v: View?) {
        if (v == null) uploadNullPointerException()
        val inputEt = dialogView.findViewById<EditText>(R.id.etContent)
        val content = inputEt.text.toString()


        if (content.isEmpty()) {
            Toast.makeText(outer.activity, outer.activity.getString(R.string.Wd_UserInformation), Toast.LENGTH_SHORT).show()
        } else {
            outer.listener.invoke(content)
            if (outer.isAutoDismiss) {
                outer.dialog.element?.let { DialogUtilKt.tryDismiss(it) }
                // Clearing the shared reference means any later tap finds no dialog to dismiss.
                outer.dialog.element = null
            }
        }
    }
}
