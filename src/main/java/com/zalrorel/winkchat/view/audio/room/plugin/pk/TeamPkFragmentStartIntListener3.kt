/*
 * Animator update listener that sets the width of the ivProgressRed image in the supplied view to
 * each animated value, looking the image up again on every frame.
 */
package com.zalrorel.winkchat.view.audio.room.plugin.pk

import android.animation.ValueAnimator
import android.view.View
import android.widget.ImageView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.utils.extend.setTheWidth

class TeamPkFragmentStartIntListener3(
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
