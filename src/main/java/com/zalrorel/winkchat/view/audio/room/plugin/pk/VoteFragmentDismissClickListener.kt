/*
 * Dismisses the given VoteFragment's dialog on click, first reporting a null-pointer event if the
 * view is null; the base class filters repeated clicks.
 */
package com.zalrorel.winkchat.view.audio.room.plugin.pk

import android.view.View

import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException

class VoteFragmentDismissClickListener(private val f : VoteFragment) : OnPreventRepeatedClickListener(500) {

    override fun onPreventClick(v: View?) {
        if (v == null) {
            uploadNullPointerException()
        }
        f.dismissDialog()
    }
}
