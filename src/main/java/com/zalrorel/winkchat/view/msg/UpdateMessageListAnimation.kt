/*
 * Scrolls the message list by dp26 in total over 300 ms, applying each frame's change in value as
 * a scrollBy on the inner RecyclerView.
 */
package com.zalrorel.winkchat.view.msg

import android.animation.ValueAnimator
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.utils.setListener
import com.zalrorel.winkchat.view.iwidget.P2PRecyclerView

internal class UpdateMessageListAnimation(val fragment:P2PChatFragment): () -> Unit {

    override fun invoke() {
        var lastValue = -fragment.dp26
        var listener:((Int)->Unit)? = null
        val animator = ValueAnimator.ofInt(lastValue,0)
        animator.setDuration(300).addUpdateListener {
            (it.animatedValue as? Int)?.let {
                if(fragment.isAlive()){
                    // Values rise from -dp26 to 0, so each delta is negative: with dp26 = 78,
                    // going from -78 to -60 scrolls by -18.
                    fragment.view?.findViewById<P2PRecyclerView>(R.id.msgRecyclerView)?.recyclerView?.scrollBy(0,lastValue-it)
                    lastValue = it
                }
            }
        }
        animator.setListener(listener).start()
    }
}
