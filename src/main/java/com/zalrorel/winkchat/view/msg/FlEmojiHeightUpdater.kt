package com.zalrorel.winkchat.view.msg

import android.animation.ValueAnimator
import android.widget.FrameLayout
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.utils.extend.setTheHeight

/**
 * flEmoji高度动画Updater
 */
class FlEmojiHeightUpdater(private val time: Long,private val listener: ((animator:ValueAnimator?)->Unit)?,private val owner: P2POtherClickListener): ValueAnimator.AnimatorUpdateListener {
    /**
     * This is owned by P2POtherClickListener. Frames with a null value, or arriving after
     * isAlive turns false, leave flEmoji unchanged.
     */
    override fun onAnimationUpdate(animator: ValueAnimator?) {
        val height = animator?.animatedValue as? Int
        height ?: return
        if (owner.fragment.isAlive()) {
            owner.fragment.requireView().findViewById<FrameLayout>(R.id.flEmoji).setTheHeight(height)
        }

    }

}
