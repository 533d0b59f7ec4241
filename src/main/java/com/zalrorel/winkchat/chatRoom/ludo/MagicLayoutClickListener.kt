/*
 * Makes the whole magic layout act as a toggle for the magicCheckBox selected state. createGame
 * sends that state as 1 or 0 and saveCreateConfig stores it, so the box itself holds the value.
 */
package com.zalrorel.winkchat.chatRoom.ludo

import android.view.View
import android.widget.ImageView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException

class MagicLayoutClickListener(
    val v: View, val time: Int, delayTime: Int,
    val fragment: LudoCreateFragment
) : OnPreventRepeatedClickListener(delayTime) {

    override fun onPreventClick(clickView: View?) {
        (clickView ?: v.also { uploadNullPointerException() }).let {

            fragment.requireView().findViewById<ImageView>(R.id.magicCheckBox).isSelected =
                !fragment.requireView().findViewById<ImageView>(R.id.magicCheckBox).isSelected
        }
    }
}
