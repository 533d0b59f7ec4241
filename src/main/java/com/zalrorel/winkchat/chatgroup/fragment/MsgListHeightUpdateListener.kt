/*
 * Applies each animated integer from a ValueAnimator as the height of the message list, then
 * scrolls its inner RecyclerView down so the newest messages stay in view while the list resizes.
 */
package com.zalrorel.winkchat.chatgroup.fragment

import android.animation.ValueAnimator

import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.utils.extend.theHeight
import com.zalrorel.winkchat.view.iwidget.P2PRecyclerView

class MsgListHeightUpdateListener(
    private val time: Long,
    private val listener: ((Int) -> Unit)?, private val outer: MsgListCallbackOwner
) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(valueAnimator: ValueAnimator) {
        (valueAnimator.animatedValue as? Int)?.let { value ->
            if (outer.fragment.isAlive()) {
                outer.fragment.requireView().findViewById<P2PRecyclerView>(R.id.msgListView)
                    .theHeight = value
                outer.fragment.requireView()
                    .findViewById<P2PRecyclerView>(R.id.msgListView)
                    .recyclerView.scrollBy(0, 99999)
            }
        }
    }
}
