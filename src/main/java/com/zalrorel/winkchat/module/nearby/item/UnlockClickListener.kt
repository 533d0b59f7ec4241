/*
 * Starts unlocking the activity's current media when the confirm button is tapped, passing 0 as
 * the first argument; delay goes to the base listener, and a null media throws at the !!.
 */
package com.zalrorel.winkchat.module.nearby.item

import android.view.View

import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException

class UnlockClickListener(
        private val view: View,
        private val time: Int,
        delay: Int,
        private val owner: OnResponseInitView
) :
        OnPreventRepeatedClickListener(delay) {

    override fun onPreventClick(v: View?) {
        if (v == null) uploadNullPointerException()
        owner.activity.unlock(0, owner.activity.media!!)
    }
}
