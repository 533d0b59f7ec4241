/*
 * Animator update listener that sets the width of ivProgressRed to the animator's current value,
 * looking the image up in the owner fragment's dialogView on each frame.
 */
package com.zalrorel.winkchat.view.audio.room.plugin.pk

import android.animation.ValueAnimator
import android.widget.ImageView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.utils.extend.setTheWidth

class TeamPkProgressAnimatorUpdateListener(
    private val time: Long,
    private val listener: (Int) -> Unit,
    private val owner: TeamPkFragment
) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        (animation.animatedValue as? Int)?.apply {
            // Reading dialogView on every frame uses whatever view the fragment holds at that
            // moment, not one captured at construction.
            val view = owner.dialogView
            val ivProgressRed = view.findViewById<ImageView>(R.id.ivProgressRed)
            ivProgressRed.setTheWidth(this)
        }
    }
}
