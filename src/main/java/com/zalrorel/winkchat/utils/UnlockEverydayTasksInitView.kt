/*
 * Sets up the everyday-tasks unlock dialog so that its close icon dismisses it.
 */
package com.zalrorel.winkchat.utils

import android.app.Dialog
import android.view.View
import android.widget.ImageView
import com.zalrorel.winkchat.R

internal object UnlockEverydayTasksInitView : (View, Dialog) -> Unit {
    override fun invoke(view: View, dialog: Dialog) {
        val close = view.findViewById<ImageView>(R.id.ivUnLockClose)
        // Of the two 500 values, only the delay reaches the base class and sets the repeat-click
        // interval.
        close.setOnClickListener(UnlockCloseClickListener(close, 500, 500, dialog))
    }
}
