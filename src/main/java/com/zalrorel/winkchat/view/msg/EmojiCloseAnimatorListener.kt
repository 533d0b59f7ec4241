/*
 * Drives the close animation of the emoji panel: each integer frame becomes the panel height, and
 * the message list gets vHeight minus it, so on every frame the two heights add up to vHeight; for
 * example, vHeight 900 and frame 250 give the list 650.
 */
package com.zalrorel.winkchat.view.msg

import android.animation.ValueAnimator
import android.widget.FrameLayout
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.utils.extend.setTheHeight
import com.zalrorel.winkchat.view.iwidget.P2PRecyclerView

internal class EmojiCloseAnimatorListener constructor(
    private val time: Long,
    private val listener: ((Int) -> Unit)?,
    private val fragment: P2PChatFragment
) : ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(animation: ValueAnimator?) {
        animation?.animatedValue.let {
            if (it is Int && fragment.isAlive()) {
                setTheHeight(fragment.requireView().findViewById<FrameLayout>(R.id.flEmoji), it)
                setTheHeight(fragment.requireView().findViewById<P2PRecyclerView>(R.id.msgRecyclerView), fragment.vHeight - it)
            }
        }
    }
}
