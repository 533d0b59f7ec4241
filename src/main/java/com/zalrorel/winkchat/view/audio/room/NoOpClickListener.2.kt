package com.zalrorel.winkchat.view.audio.room

import android.view.View

/**
 * One shared instance ignores every click.
 */
internal object NoOpClickListener : View.OnClickListener {

    override fun onClick(v: View?) {
    }

}
