/*
 * Wraps a no-argument function as a click listener that runs it on each click, whatever the view.
 */
package com.zalrorel.winkchat.utils.extend

import android.view.View

class ClickFunctionListener(private val function: () -> Unit) : View.OnClickListener {

    override fun onClick(v: View?) {
        this@ClickFunctionListener.function()
    }

}
