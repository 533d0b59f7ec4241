/*
 * Reacts to keyboard events that carry a height. When the keyboard shows, it scrolls the message
 * list, collapses the emoji and extra panels, and animates the list to a new height. Hide events,
 * and calls after the fragment is no longer alive, are ignored. Each view is looked up again
 * through requireView, so the fragment's view must exist.
 */
package com.zalrorel.winkchat.chatgroup.fragment

import android.animation.ValueAnimator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.utils.extend.setTheHeight
import com.zalrorel.winkchat.utils.setListener
import com.zalrorel.winkchat.view.iwidget.P2PRecyclerView
import kotlin.jvm.internal.Lambda

internal class TeamKeyboardListener(private val fragment: TeamChatFragment) : Lambda<Unit>(2), (Boolean, Int) -> Unit {
    override fun invoke(isShow: Boolean, keyboardHeight: Int) {
        if (!fragment.isAlive()) {
            return
        }
        if (isShow) {
            // A very large distance moves the list to its last rows, since RecyclerView stops
            // scrolling at the end of its content.
            fragment.requireView().findViewById<P2PRecyclerView>(R.id.msgListView).recyclerView.scrollBy(0, 99999)
            // The emoji button goes back to its emoji icon because the keyboard now takes the
            // place of the emoji panel.
            fragment.requireView().findViewById<ImageView>(R.id.ivP2pEmoji).setImageResource(R.mipmap.icon_emoji)
            if (fragment.requireView().findViewById<FrameLayout>(R.id.flEmoji).height > 0) {
                fragment.requireView().findViewById<FrameLayout>(R.id.flEmoji).setTheHeight(0)
            }
            if (fragment.requireView().findViewById<RecyclerView>(R.id.rvOther).height > 0) {
                fragment.requireView().findViewById<RecyclerView>(R.id.rvOther).setTheHeight(0)
            }

            val start: Int = fragment.requireView().findViewById<P2PRecyclerView>(R.id.msgListView).height
            // Target height is the keyboard height's magnitude minus the send bar: 800 and 120
            // give 680.
            val end: Int = Math.abs(keyboardHeight) - fragment.requireView().findViewById<LinearLayout>(R.id.send_message_bar).height

            // Resizes the message list to make room for the keyboard
            val updateHeight: (Int) -> Unit = { value ->
                fragment.requireView().findViewById<P2PRecyclerView>(R.id.msgListView).setTheHeight(value)
            }
            val animator = ValueAnimator.ofInt(start, end)
            // For 100 ms, each animation frame sets the list height to the current animated value.
            animator.setDuration(100L)
                .addUpdateListener {
                    updateHeight(it.animatedValue as Int)
                }
            animator.setListener(updateHeight).start()

        }
    }
}
