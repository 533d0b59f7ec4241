/*
 * Click listener that finishes the given preview activity when the view is clicked.
 */
package com.zalrorel.winkchat.emoji

import android.view.View

private class FinishOnClickListener(private val activity: PreviewEmojiActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.finish()
    }
}
