/*
 * Click listener for the close icon shown once the PK ends: any click dismisses the fragment's
 * dialog, and a null view goes to uploadNullPointerException instead.
 */
package com.zalrorel.winkchat.view.audio.room.plugin.pk

import android.view.View

import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException

class ClosePkClickListener(
    private val v: View,
    time: Int,
    private val fragment: SoloFragment
) : OnPreventRepeatedClickListener(time) {
    override fun onPreventClick(p0: View?) {
        (p0 ?: uploadNullPointerException()).apply {
            fragment.dismissDialog()
        }
    }
}
