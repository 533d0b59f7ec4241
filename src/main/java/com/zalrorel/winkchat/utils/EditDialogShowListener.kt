/*
 * Opens the soft keyboard on the content field as soon as the dialog is shown. The field is looked
 * up through the shared reference, which may still be null.
 */
package com.zalrorel.winkchat.utils

import android.app.Dialog
import android.content.DialogInterface
import android.widget.EditText
import androidx.fragment.app.FragmentActivity
import com.zalrorel.winkchat.R
import kotlin.jvm.internal.Ref

class EditDialogShowListener(private val activity: FragmentActivity, private val dialog: Ref.ObjectRef<Dialog?>) : DialogInterface.OnShowListener {
    override fun onShow(dialogInterface: DialogInterface?) {
        KeyBoardUtil.openKeybord(dialog.element?.findViewById<EditText>(R.id.etContent), activity)
    }
}
