/*
 * Animator update listener that resizes the ivProgressRed image in the given view, looking it up
 * on each frame and setting its width to the animator's current value.
 */
package com.zalrorel.winkchat.view.audio.room.plugin.pk

import android.animation.ValueAnimator
import android.view.View
import android.widget.ImageView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.utils.extend.setTheWidth

class TeamPkFragmentStartIntListener1(
    private val time: Long,
    private val listener: (Int) -> Unit,
    private val view: View
) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        val view = this.view
        (animation.animatedValue as? Int)?.apply {
            val ivProgressRed = view.findViewById<ImageView>(R.id.ivProgressRed)
            ivProgressRed.setTheWidth(this)
        }
    }
}
