package com.zalrorel.winkchat.view.msg

import android.view.View

/**
 * A click listener whose taps have no effect.
 */
object EmptyClickListener : View.OnClickListener {
    override fun onClick(v: View?) {
    }
}
