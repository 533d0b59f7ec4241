/*
 * Toggles a seat and refreshes the player count label from the selected states of all four seat
 * views.
 */
package com.zalrorel.winkchat.chatRoom.ludo

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException

class SitClickListener(
    val v: View, val time: Int, delayTime: Int, val index: Int, val imageView: ImageView,
    val fragment: LudoCreateFragment
) : OnPreventRepeatedClickListener(delayTime) {

    override fun onPreventClick(clickView: View?) {
        (clickView ?: v.also { uploadNullPointerException() }).let {

            // Seats 0 and 1 cannot be toggled, so they keep the state that initView or the
            // recovered config gave them; e.g. with both selected, adding 2 and 3 shows a count of
            // 4.
            if (index !in 2..3) return
            imageView.isSelected = !imageView.isSelected
            fragment.requireView().findViewById<TextView>(R.id.playerNumAlert).text =
                fragment.getString(
                    R.string.Ludo_sl,
                    fragment.sitViews.filter { iv -> iv.isSelected }.size.toString()
                )
        }
    }
}
