/*
 * Dismisses the given SoloFragment's dialog on any click, ignoring the clicked view.
 */
package com.zalrorel.winkchat.view.audio.room.plugin.pk

import android.view.View

class DismissDialogClickListener(
    private val fragment: SoloFragment
) : View.OnClickListener {
    override fun onClick(p0: View?) {
        fragment.dismissDialog()
    }

}
