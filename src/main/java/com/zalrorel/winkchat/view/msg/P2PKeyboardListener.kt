/*
 * Reacts to soft keyboard changes by resizing the chat message list, and does nothing when the
 * keyboard hides. When it shows, it resets the emoji button icon and collapses the emoji and
 * rvOther panels. It then animates the list from its current height to a keyboard-derived height
 * over 100 ms, keeping it scrolled to the end. When the animator's listener reports status 1 or 2,
 * a delayed task gives the list back to weighted layout.
 */
package com.zalrorel.winkchat.view.msg

import android.animation.ValueAnimator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.utils.HandlerPool
import com.zalrorel.winkchat.utils.setListener
import com.zalrorel.winkchat.utils.extend.setTheHeight
import com.zalrorel.winkchat.view.iwidget.P2PRecyclerView
import kotlin.math.abs

internal class P2PKeyboardListener constructor(private val fragment: P2PChatFragment) :
    Function2<Boolean, Int, Unit> {


    /**
     * Resizes the message list to the space left above the soft keyboard.
     *
     * @param isPopup whether the keyboard is shown
     */
    override fun invoke(isPopup: Boolean, keyboardHeight: Int) {
        if (fragment.isAlive().not()) {
            return
        }
        if (isPopup) {
            // A large scroll delta pushes the list to its end so the newest messages stay in view.
            fragment.requireView().findViewById<P2PRecyclerView>(R.id.msgRecyclerView).recyclerView.scrollBy(0, 99999)
            fragment.requireView().findViewById<ImageView>(R.id.ivP2pEmoji).setImageResource(R.mipmap.icon_emoji)
            if (fragment.requireView().findViewById<FrameLayout>(R.id.flEmoji).height > 0) {
                setTheHeight(fragment.requireView().findViewById<FrameLayout>(R.id.flEmoji), 0)
            }
            if (fragment.requireView().findViewById<RecyclerView>(R.id.rvOther).height > 0) {
                setTheHeight(fragment.requireView().findViewById<RecyclerView>(R.id.rvOther), 0)
            }
            val startHeight =
                fragment.requireView().findViewById<P2PRecyclerView>(R.id.msgRecyclerView).height
            // The sign of the keyboard height is dropped, then the send bar's height is taken off;
            // for example, keyboardHeight -800 with a 120 px bar animates the list to 680.
            val endHeight = abs(keyboardHeight) - fragment.requireView().findViewById<LinearLayout>(R.id.send_message_bar).height
            val animator = ValueAnimator.ofInt(startHeight, endHeight)
            animator.setDuration(100).addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
                override fun onAnimationUpdate(animation: ValueAnimator?) {
                    animation?.animatedValue.let {
                        if (it is Int && fragment.isAlive()) {
                            setTheHeight(fragment.requireView().findViewById<P2PRecyclerView>(R.id.msgRecyclerView), it)
                            // Scrolling on every frame keeps the last message visible while the
                            // list height changes.
                            fragment.requireView().findViewById<P2PRecyclerView>(R.id.msgRecyclerView).recyclerView.scrollBy(0, 99999)
                        }
                    }
                }
            })
            animator.setListener {
                if (fragment.isAlive().not()) {
                    return@setListener
                }
                if (it == 2 || it == 1) {
                    // The fragment is checked again after the 100 ms wait, since its view may have
                    // been torn down in the meantime.
                    HandlerPool.postDelayed(100) {
                        if (fragment.isAlive().not()) {
                            return@postDelayed
                        }
                        // Let the list fill the remaining space again
                        val layoutParams: LinearLayout.LayoutParams =
                            fragment.requireView().findViewById<P2PRecyclerView>(R.id.msgRecyclerView).layoutParams as LinearLayout.LayoutParams
                        // A zero height with weight 1 replaces the fixed pixel height that the
                        // animation left behind.
                        layoutParams.height = 0
                        layoutParams.weight = 1f
                        fragment.requireView().findViewById<P2PRecyclerView>(R.id.msgRecyclerView).layoutParams = layoutParams
                        fragment.requireView().findViewById<P2PRecyclerView>(R.id.msgRecyclerView).recyclerView.scrollBy(0, 99999)
                    }
                }
            }.start()
        }
    }
}
