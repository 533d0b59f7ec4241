/*
 * Completes a coin unlock from the dialog. It reaches the activity and media through the
 * GoldUnlockDialogInit, GoldUnlockClickListener and adapter chain, calls unlock with 1, then
 * dismisses the stored dialog if one is set.
 */
package com.zalrorel.winkchat.module.nearby.item

import android.view.View
import com.zalrorel.winkchat.utils.DialogUtilKt
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener

class GoldUnlockConfirmClickListener(private val view: View, private val time: Int, delay: Int, val outer: GoldUnlockDialogInit) :
        OnPreventRepeatedClickListener(delay) {

    override fun onPreventClick(v: View?) {
        if (v == null) {
            uploadNullPointerException()
        }
        outer.outer.outer.activity.unlock(1, outer.outer.media)
        outer.outer.outer.activity.dialog?.let { DialogUtilKt.tryDismiss(it) }
    }

}
