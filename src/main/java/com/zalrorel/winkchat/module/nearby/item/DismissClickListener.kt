/*
 * Closes the dialog held in the owning OnResponseInitView's shared reference when clicked, and
 * does nothing while that reference is still empty.
 */
package com.zalrorel.winkchat.module.nearby.item

import android.app.Dialog
import android.view.View

import com.zalrorel.winkchat.utils.DialogUtilKt

class DismissClickListener(private val owner: OnResponseInitView) : View.OnClickListener {
    override fun onClick(v: View) {
        val element = owner.dialog.element as Dialog?
        if (element != null) DialogUtilKt.tryDismiss(element)
    }
}
