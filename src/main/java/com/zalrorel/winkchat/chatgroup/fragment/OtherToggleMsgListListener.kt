/*
 * Resizes msgListView on each Int frame of an animator started by TeamOtherClickListener, working
 * through that listener's fragment.
 */
package com.zalrorel.winkchat.chatgroup.fragment

import android.animation.ValueAnimator
import android.animation.ValueAnimator.AnimatorUpdateListener
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.utils.extend.setTheHeight
import com.zalrorel.winkchat.view.iwidget.P2PRecyclerView

class OtherToggleMsgListListener(private val time: Long, private val listener: Function1<*, *>? , private val outer: TeamOtherClickListener) : AnimatorUpdateListener {

    /**
     * Keeps the message list scrolled to the bottom and applies the animated value as its height.
     */
    override fun onAnimationUpdate(animation: ValueAnimator) {
        val it = animation.animatedValue
        if (it is Int) {
            if(outer.fragment.isAlive()) {
                // RecyclerView clamps the oversized offset at its last item, so each frame scrolls
                // the list to the newest messages before its height changes.
                outer.fragment.requireView().findViewById<P2PRecyclerView>(R.id.msgListView).recyclerView.scrollBy(0, 99999);
                outer.fragment.requireView().findViewById<P2PRecyclerView>(R.id.msgListView).setTheHeight(it)
            }
        }
    }
}
