/*
 * Moves the stake one entry down coinArray when the reduce button is clicked, updating the amount
 * label and re-enabling the add button.
 */
package com.zalrorel.winkchat.chatRoom.ludo

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException

class CoinReduceClickListener(
    val v: View, val time: Int, delayTime: Int,
    val fragment: LudoCreateFragment
) : OnPreventRepeatedClickListener(delayTime) {

    override fun onPreventClick(clickView: View?) {
        (clickView ?: v.also { uploadNullPointerException() }).let {

            // Pre-decrements the shared index and disables this button at the first entry; e.g.
            // from 1 the label shows 40 and reduce turns off, so the index cannot drop below zero.
            it.isEnabled = (--fragment.useCoinIndex).let { index ->

                fragment.requireView().findViewById<TextView>(R.id.coinValue).text =
                        fragment.coinArray[index].toString()
                index != 0
            }
            fragment.requireView().findViewById<ImageView>(R.id.coinAdd).isEnabled = true
        }
    }
}
