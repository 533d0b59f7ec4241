/*
 * Runs an optional callback when an animator set finishes.
 */
package com.zalrorel.winkchat.view

import android.animation.Animator
import android.animation.AnimatorSet

class ScaleAnimatorListener(
    private val callBack: (() -> Unit)?,
    private val animSet: AnimatorSet
) : Animator.AnimatorListener {
    override fun onAnimationStart(animation: Animator?) {
    }

    override fun onAnimationEnd(animation: Animator?) {
        callBack?.invoke()
        // Removing itself after the callback stops a later run of the same set from firing the
        // callback again.
        animSet.removeListener(this)
    }

    override fun onAnimationCancel(animation: Animator?) {
    }

    override fun onAnimationRepeat(animation: Animator?) {
    }
}
