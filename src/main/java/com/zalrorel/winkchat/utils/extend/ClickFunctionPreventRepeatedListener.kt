/*
 * Click listener that passes interval to OnPreventRepeatedClickListener and, from its
 * onPreventClick override, runs the function given at construction.
 */
package com.zalrorel.winkchat.utils.extend

import android.view.View

class ClickFunctionPreventRepeatedListener(private val v: View, private val time: Int, interval: Int,
                                           private val function: () -> Unit) : OnPreventRepeatedClickListener(interval) {

    override fun onPreventClick(v: View?) {
        v ?: uploadNullPointerException()
        this@ClickFunctionPreventRepeatedListener.function()
    }

}
