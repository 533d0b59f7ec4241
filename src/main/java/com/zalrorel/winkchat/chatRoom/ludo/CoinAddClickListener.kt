/*
 * Moves the stake one entry up coinArray when the add button is clicked. It shows the new amount
 * and keeps both step buttons' enabled states in line with the shared useCoinIndex.
 */
package com.zalrorel.winkchat.chatRoom.ludo

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException

class CoinAddClickListener(
    val v: View, val time: Int, delayTime: Int,
    val fragment: LudoCreateFragment
) : OnPreventRepeatedClickListener(delayTime) {

    override fun onPreventClick(clickView: View?) {
        (clickView ?: v.also { uploadNullPointerException() }).let {

            // Pre-increments the shared index and disables this button on the last entry; e.g.
            // from 8 the label shows 50000 and add turns off at index 9.
            it.isEnabled = (++fragment.useCoinIndex).let { index ->

                fragment.requireView().findViewById<TextView>(R.id.coinValue).text =
                    fragment.coinArray[index].toString()
                index != fragment.coinArray.size - 1
            }
            fragment.requireView().findViewById<ImageView>(R.id.coinReduce).isEnabled = true
        }
    }
}
