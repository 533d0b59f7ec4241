/*
 * Passes each integer frame value of a ValueAnimator to a callback.
 */
package com.zalrorel.winkchat.utils

import android.animation.ValueAnimator

class IntAnimatorUpdateListener(
    private val time: Long,
    private val function: (Int) -> Unit,
    private val listener: ((Int) -> Unit)?
) : ValueAnimator.AnimatorUpdateListener {

    /**
     * Frames whose animated value isn't an Int are skipped; the safe cast prevents a crash.
     */
    override fun onAnimationUpdate(it: ValueAnimator) {
        (it.getAnimatedValue() as? Int)?.apply(function)
    }

}
