/*
 * Click listener guarded against repeated clicks that opens the soft keyboard on the etOtherMoney
 * field; a null clicked view is reported and replaced by the view given at construction.
 */
package com.zalrorel.winkchat.utils

import android.view.View
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException

class KeyboardClickListener(private val v: View, private val time: Int, delay: Int) : OnPreventRepeatedClickListener(delay) {
    override fun onPreventClick(v1: View?) {
        var vNew = v1
        if (vNew == null) {
            uploadNullPointerException()
            vNew = v
        }
        KeyBoardUtil.showKeyboard(vNew.findViewById(R.id.etOtherMoney))
    }
}
