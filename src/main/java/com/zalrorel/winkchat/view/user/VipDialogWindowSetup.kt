/*
 * Stores the passed window in the shared reference, then sets the given layout resource as its
 * content.
 */
package com.zalrorel.winkchat.view.user

import android.view.Window
import kotlin.jvm.internal.Ref

class VipDialogWindowSetup(private val windowRef: Ref.ObjectRef<Window>, private val resId: Int) : (Window) -> Unit{
    override fun invoke(it: Window) {
        windowRef.element = it
        it.setContentView(resId)
    }
}
