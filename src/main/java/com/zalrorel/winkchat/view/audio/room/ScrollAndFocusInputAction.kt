/*
 * Callback that scrolls the message list and focuses the input field. It reaches the activity
 * through the wrapped action's listener and does nothing once the activity is finishing.
 */
package com.zalrorel.winkchat.view.audio.room

import android.widget.EditText

import com.zalrorel.winkchat.R

internal class ScrollAndFocusInputAction(private val action: FocusInputAction) : () -> Unit {
    override fun invoke() {
        action.listener.activity.apply {
            if (this.isFinishing) {
                return
            }
            scrollToPosition(true)

            findViewById<EditText>(R.id.input).requestFocus()
            findViewById<EditText>(R.id.input).isFocusable = true
        }
    }
}
