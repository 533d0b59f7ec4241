package com.zalrorel.winkchat.utils.extend

import android.view.View

class ClickViewPreventRepeatedListener(private val click: (View) -> Unit, private val v: View, private val time: Int, interval: Int) : OnPreventRepeatedClickListener(interval) {

    override fun onPreventClick(v: View?) {
        // A null view is reported, then the constructor's view is used instead.
        this@ClickViewPreventRepeatedListener.click(v ?: run {
            uploadNullPointerException()
            this@ClickViewPreventRepeatedListener.v
        })
    }

}
