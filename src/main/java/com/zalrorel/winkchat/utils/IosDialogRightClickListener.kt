/*
 * Passes the referenced dialog to the right callback and leaves dismissal to it. A click while the
 * reference is null throws.
 */
package com.zalrorel.winkchat.utils

import android.app.Dialog
import android.view.View
import kotlin.jvm.internal.Ref

class IosDialogRightClickListener(private val rightClick: ((Dialog) -> Unit),private val dialog:Ref.ObjectRef<Dialog?>): View.OnClickListener {
    override fun onClick(view: View?) {
        rightClick.invoke(dialog.element!!)
    }
}
