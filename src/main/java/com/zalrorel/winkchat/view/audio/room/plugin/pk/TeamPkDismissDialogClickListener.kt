/*
 * Click listener that calls dismissDialog on the owning TeamPkFragment whenever its view is
 * clicked.
 */
package com.zalrorel.winkchat.view.audio.room.plugin.pk

import android.view.View

class TeamPkDismissDialogClickListener(private val fragment: TeamPkFragment) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        fragment.dismissDialog()
    }
}
