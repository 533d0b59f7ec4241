/*
 * Long-press handler that copies the ID through CopyIdAction and returns true to consume the
 * event.
 */
package com.zalrorel.winkchat.view.fragment

import android.view.View

class CopyIdLongClickListener(private val copyId: CopyIdAction) : View.OnLongClickListener {
    override fun onLongClick(v: View?): Boolean {
        copyId.copyIdToClipboard()
        return true
    }
}
