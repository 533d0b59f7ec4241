/*
 * Handles the local-music option in the music bottom dialog. It forwards the click to the
 * add-music listener of the MusicMoreClickListener that owns the dialog, then dismisses the
 * dialog.
 */
package com.zalrorel.winkchat.view.audio.room

import android.app.Dialog
import android.view.View
import com.zalrorel.winkchat.utils.DialogUtilKt
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException

class AddMusicOptionClickListener internal constructor(private val v: View, time: Int, interval: Int,
                                                       private val binder: MusicDialogContentBinder, private val dialog: Dialog)
    : OnPreventRepeatedClickListener(interval) {

    override fun onPreventClick(v: View?) {
        var clicked = v
        if (clicked == null) {
            uploadNullPointerException()
            // Fall back to the view this listener is attached to
            clicked = this.v
        }
        // The dialog is dismissed only after the forward, so it closes once the add-music flow has
        // already started.
        binder.owner.addMusicListener.onClick(clicked)
        DialogUtilKt.tryDismiss(dialog)
    }

}
