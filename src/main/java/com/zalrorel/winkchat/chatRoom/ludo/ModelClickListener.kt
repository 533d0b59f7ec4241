/*
 * Selects a game mode: moves the shared modelSelected indicator under the clicked mode view and
 * records that view's position in gameModelIndex.
 */
package com.zalrorel.winkchat.chatRoom.ludo

import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException

class ModelClickListener(
    val v: View, val time: Int, delayTime: Int,
    val index: Int, val fragment: LudoCreateFragment
) : OnPreventRepeatedClickListener(delayTime) {

    override fun onPreventClick(clickView: View?) {
        (clickView ?: v.also { uploadNullPointerException() }).let {

            val lp = fragment.requireView().findViewById<ImageView>(R.id.modelSelected)
                .layoutParams as ConstraintLayout.LayoutParams
            // Constraining both start and end to the clicked view's id aligns the indicator with
            // it. Assigning the params back requests a new layout so the move becomes visible.
            lp.apply {
                startToStart = it.id
                endToEnd = it.id
            }
            fragment.requireView().findViewById<ImageView>(R.id.modelSelected).layoutParams = lp
            fragment.gameModelIndex = index
        }
    }
}
