/*
 * Keeps the tvOtherCoin label in step with the typed amount, showing 100 times it, so 35 shows
 * 3500; input that is empty or not an int counts as 0 and clears the label.
 */
package com.zalrorel.winkchat.utils

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.TextView
import com.zalrorel.winkchat.R

class PayAmountWatcher(private val view: View) : TextWatcher {
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    override fun afterTextChanged(s: Editable?) {
        val amount = s?.toString()?.toIntOrNull()?:0
        // Coins shown for the entered amount
        val mount = amount * 100
        view.findViewById<TextView>(R.id.tvOtherCoin).text =
                if (mount == 0) "" else mount.toString()
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
}
