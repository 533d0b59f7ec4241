/*
 * Used by EmojiClickListener for the opening animation, it sets the height of flEmoji to each
 * animated Int value. A frame is ignored if its value is missing or the fragment is no longer
 * alive.
 */
package com.zalrorel.winkchat.view.msg

import android.animation.ValueAnimator
import android.widget.FrameLayout
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.utils.extend.setTheHeight

class EmojiShowHeightUpdater(private val time: Long,private val listener: ((animator:ValueAnimator?)->Unit)?,private val owner: EmojiClickListener): ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animator: ValueAnimator?) {
        val height = animator?.animatedValue as? Int ?: return
        if (!owner.fragment.isAlive()) return
        owner.fragment.requireView().findViewById<FrameLayout>(R.id.flEmoji).setTheHeight(height)
    }

}
