/*
 * Fills in a text-entry dialog's layout: it sets the title, fills the field with the given text
 * and wires the back, cancel, confirm and background taps. The dialog is reached through a shared
 * reference holder. Back and cancel dismiss the dialog and then set the holder to null, so later
 * taps find no dialog. The confirm tap goes to EditDialogClickListener, which receives this
 * object.
 */
package com.zalrorel.winkchat.utils

import android.app.Dialog
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.listener.InitView
import com.zalrorel.winkchat.utils.DialogUtilKt.tryDismiss
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import kotlin.jvm.internal.Ref

class EditDialogInitView(val activity: FragmentActivity, private val title: String, val dialog: Ref.ObjectRef<Dialog?>, private val company: String, private val inputType: Int, val listener: ((String?) -> Unit), val isAutoDismiss: Boolean) : InitView {
    override fun initView(it: View) {
        it.findViewById<TextView>(R.id.tvTitle).text = title

        it.findViewById<FrameLayout>(R.id.flBack).setOnClickListener {
            dialog.element?.tryDismiss()
            dialog.element = null
        }
        it.findViewById<EditText>(R.id.etContent).setText(company)
        // Moving the caret to the end is posted on the field 10 ms later, so it runs after
        // setText. For "abc" the caret lands at index 3.
        it.findViewById<EditText>(R.id.etContent).postDelayed({ it.findViewById<EditText>(R.id.etContent).setSelection(company.length) }, 10)
        // Zero keeps the input type from the layout.
        if (inputType != 0) {
            it.findViewById<EditText>(R.id.etContent).inputType = inputType
        }
        it.findViewById<TextView>(R.id.tvCancel).setOnClickListener {
            dialog.element?.tryDismiss()
            dialog.element = null
        }
        it.findViewById<TextView>(R.id.tvOk).setOnClickListener(EditDialogClickListener(it, 500, 500, this, it))

        // The field is looked up through the dialog reference, so it is null once back or cancel
        // has cleared that reference.
        it.findViewById<RelativeLayout>(R.id.rl).setOnClickListener {
            KeyBoardUtil.openKeybord(dialog.element?.findViewById<EditText>(R.id.etContent), activity)
        }
    }
}
