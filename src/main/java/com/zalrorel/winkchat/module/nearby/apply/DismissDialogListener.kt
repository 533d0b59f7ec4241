package com.zalrorel.winkchat.module.nearby.apply

import android.view.View
import com.zalrorel.winkchat.utils.DialogUtilKt

/**
 * Closes the activity's shared options dialog and clears the dialog field.
 */
class DismissDialogListener(
    private val activity: DynamicDetailActivity
) :View.OnClickListener{
    override fun onClick(p0: View?) {
        activity.dialog?.let { DialogUtilKt.tryDismiss(it) }
        activity.dialog = null
    }

}
