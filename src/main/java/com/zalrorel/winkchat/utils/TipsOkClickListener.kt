/*
 * Closes the owner's dialog and then runs the owner's okClick callback.
 */
package com.zalrorel.winkchat.utils

import android.view.View

internal class TipsOkClickListener(private val owner: TipsOrSuccessInitView) : View.OnClickListener {
    override fun onClick(v: View?) {
        // The reference may still hold null; okClick runs in either case.
        owner.dialog.element?.let { DialogUtilKt.tryDismiss(it) }
        owner.okClick()
    }
}
