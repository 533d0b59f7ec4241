/*
 * Applies each Int value from a ValueAnimator as the width of the row's ivProgressPk image and
 * skips any non-Int value. DialogPkAdapter uses it to grow or shrink the score bar.
 */
package com.zalrorel.winkchat.view.audio.room.plugin.pk

import android.animation.ValueAnimator
import android.widget.ImageView

import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.utils.extend.*
import com.lt.ltviewsx.lt_recyclerview.ViewFind

class ProgressAnimatorUpdateListener(
    private val time: Long,
    private val listener: ( (Int) -> Unit)?,
    private val v: ViewFind
) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animator: ValueAnimator?) {
        val progress = (animator?.animatedValue as? Int)?: return
        v.containerView.findViewById<ImageView>(R.id.ivProgressPk)?.theWidth = progress
    }
}
