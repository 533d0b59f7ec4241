/*
 * Reacts to scroll-state changes of the message list. When the user drags or a fling settles, it
 * waits 100 ms, gives the list height 0 with weight 1 so that it fills the remaining LinearLayout
 * space, and then scrolls it to the bottom.
 */
package com.zalrorel.winkchat.chatgroup.fragment

import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.utils.HandlerPool
import com.zalrorel.winkchat.view.iwidget.P2PRecyclerView

internal class MsgListStateCallback(private val outer: MsgListCallbackOwner) :
    (Int) -> Unit {
    override fun invoke(state: Int) {
        if (!outer.fragment.isAlive()) return
        if (state == RecyclerView.SCROLL_STATE_SETTLING || state == RecyclerView.SCROLL_STATE_DRAGGING) {
            HandlerPool.postDelayed(100) {
                // Liveness is checked again because the fragment may be torn down during the 100
                // ms delay.
                if (!outer.fragment.isAlive()) return@postDelayed
                (outer.fragment.requireView().findViewById<P2PRecyclerView>(R.id.msgListView)
                    .layoutParams as LinearLayout.LayoutParams).apply {
                        height = 0
                        weight = 1f
                    }.run {
                        outer.fragment.requireView().findViewById<P2PRecyclerView>(R.id.msgListView)
                            .apply {
                                // Reassigning layoutParams makes the view request a new layout
                                // with the changed height and weight.
                                layoutParams = this@run
                            }
                    }
                outer.fragment.requireView()
                    .findViewById<P2PRecyclerView>(R.id.msgListView)
                    .recyclerView
                    .scrollBy(0, 99999)
            }
        }
    }
}
