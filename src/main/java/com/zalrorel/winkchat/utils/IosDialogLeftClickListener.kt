/*
 * Hands the referenced dialog to the left callback without dismissing it. A click while the
 * reference is null throws.
 */
package com.zalrorel.winkchat.utils

import android.app.Dialog
import android.view.View
import kotlin.jvm.internal.Ref

class IosDialogLeftClickListener(private val leftClick:((Dialog)->Unit),private val dialog: Ref.ObjectRef<Dialog?>) :View.OnClickListener{
    override fun onClick(view: View?) {

        leftClick.invoke(dialog.element!!)
    }

}
