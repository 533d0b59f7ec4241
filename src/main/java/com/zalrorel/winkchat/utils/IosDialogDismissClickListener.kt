/*
 * A click handler that only dismisses the referenced dialog. It does nothing while the reference
 * is null.
 */
package com.zalrorel.winkchat.utils

import android.app.Dialog
import android.view.View
import com.zalrorel.winkchat.utils.DialogUtilKt.tryDismiss
import kotlin.jvm.internal.Ref

class IosDialogDismissClickListener(private val dialog: Ref.ObjectRef<Dialog?>) : View.OnClickListener{
    override fun onClick(view: View?) {
        dialog.element?.tryDismiss()
    }
}
