/*
 * When a dialog is dismissed, schedules a keyboard hide on the activity window's decor view
 * through the post helper instead of hiding at once.
 */
package com.zalrorel.winkchat.utils

import android.content.DialogInterface
import androidx.fragment.app.FragmentActivity
import com.zalrorel.winkchat.utils.extend.post

class EditDialogDismissListener(private val activity: FragmentActivity) : DialogInterface.OnDismissListener {
    override fun onDismiss(dialogInterface: DialogInterface?) {
        activity.post(100) {
            KeyBoardUtil.HideKeyboard(activity.window.decorView)
        }
    }
}
