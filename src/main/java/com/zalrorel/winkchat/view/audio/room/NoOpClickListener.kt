/*
 * Shared singleton click listener whose onClick ignores every click.
 */
package com.zalrorel.winkchat.view.audio.room

import android.view.View

object NoOpClickListener: View.OnClickListener {
    override fun onClick(v: View?) {

    }
}
