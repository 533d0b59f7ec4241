/*
 * Applies each frame of the rvOther collapse animation from EmojiClickListener to the height of
 * rvOther. Frames whose value is not an Int, or that arrive once the fragment reports it is not
 * alive, are ignored, so requireView is never reached without a view.
 */
package com.zalrorel.winkchat.view.msg

import android.animation.ValueAnimator
import androidx.recyclerview.widget.RecyclerView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.utils.extend.setTheHeight

/**
 * rvOther高度动画Updater
 */
class RvOtherHeightUpdater(private val time: Long,private val listener: ((animator:ValueAnimator?)->Unit)?,private val owner: EmojiClickListener): ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animator: ValueAnimator?) {
        val height = animator?.animatedValue as? Int
        height ?: return
        if(!owner.fragment.isAlive()) return
        owner.fragment.requireView().findViewById<RecyclerView>(R.id.rvOther).setTheHeight(height)
    }
}
