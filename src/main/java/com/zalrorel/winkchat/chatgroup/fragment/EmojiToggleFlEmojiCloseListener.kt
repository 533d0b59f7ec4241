/*
 * Applies each frame of the emoji-close animation in EmojiToggleClickListener, which runs from
 * dp216 to 0, as flEmoji's height.
 */
package com.zalrorel.winkchat.chatgroup.fragment

import android.animation.ValueAnimator
import android.animation.ValueAnimator.AnimatorUpdateListener
import android.widget.FrameLayout
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.utils.extend.setTheHeight

class EmojiToggleFlEmojiCloseListener(private val time: Long, private val listener: Function1<*, *>?, private val outer: EmojiToggleClickListener) : AnimatorUpdateListener {

    /**
     * Applies the animated value as the height of flEmoji while the fragment is alive.
     */
    override fun onAnimationUpdate(animation: ValueAnimator) {
        val it = animation.animatedValue
        if (it is Int) {
            // Frames that arrive once isAlive() is false are dropped, because requireView throws
            // when the fragment has no view.
            if(outer.fragment.isAlive()) {
                outer.fragment.requireView().findViewById<FrameLayout>(R.id.flEmoji).setTheHeight(it)
            }
        }
    }
}
