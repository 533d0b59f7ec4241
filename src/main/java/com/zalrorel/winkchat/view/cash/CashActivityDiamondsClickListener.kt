/*
 * Fills the etDiamonds field with the activity's whole diamonds balance in one tap.
 */
package com.zalrorel.winkchat.view.cash

import android.view.View
import android.widget.EditText
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException

class CashActivityDiamondsClickListener(v: View?, time: Int, delay: Int, private val activity:CashActivity) : OnPreventRepeatedClickListener(delay) {
    override fun onPreventClick(v: View?) {
        if (v == null) uploadNullPointerException()
        val s = activity.diamonds.toString()
        activity.findViewById<EditText>(R.id.etDiamonds).setText(s)
        // Moves the cursor to the end of the new text, so a balance of 1200 puts it at position 4.
        activity.findViewById<EditText>(R.id.etDiamonds).setSelection(s.length)
    }
}
