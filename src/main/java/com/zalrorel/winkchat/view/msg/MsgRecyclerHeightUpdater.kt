/*
 * Applies each frame of the message-list resize from EmojiClickListener to msgRecyclerView. Values
 * that are not an Int, and frames after the fragment stops being alive, are skipped.
 */
package com.zalrorel.winkchat.view.msg

import android.animation.ValueAnimator
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.utils.extend.setTheHeight
import com.zalrorel.winkchat.view.iwidget.P2PRecyclerView

class MsgRecyclerHeightUpdater(private val time: Long,private val listener: ((animator:ValueAnimator?)->Unit)?,private val owner: EmojiClickListener): ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animator: ValueAnimator?) {
        val height = animator?.animatedValue as? Int
        height ?: return
        if (!owner.fragment.isAlive()) return
        // Scrolling by 99999 pixels on every frame moves as far as the content allows, which keeps
        // the newest messages in view while the list shrinks.
        owner.fragment.requireView().findViewById<P2PRecyclerView>(R.id.msgRecyclerView).recyclerView.scrollBy(
            0,
            99999
        );
        owner.fragment.requireView().findViewById<P2PRecyclerView>(R.id.msgRecyclerView).setTheHeight(height)
    }
}
