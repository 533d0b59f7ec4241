/*
 * Runs the caller's action first and only then dismisses the referenced dialog. The action
 * therefore runs while the dialog is still showing.
 */
package com.zalrorel.winkchat.utils

import android.app.Dialog
import android.view.View
import com.zalrorel.winkchat.utils.DialogUtilKt.tryDismiss
import kotlin.jvm.internal.Ref

class IosDialogActionClickListener(private val listener:(()->(Unit)),private val dialog: Ref.ObjectRef<Dialog?>):View.OnClickListener{
    override fun onClick(view: View?) {
        listener.invoke()
        dialog.element?.tryDismiss()
    }

}
