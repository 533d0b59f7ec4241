/*
 * Works like the emoji close animation, but for the rvOther panel: the frame value sizes rvOther
 * and the message list takes vHeight minus it.
 */
package com.zalrorel.winkchat.view.msg

import android.animation.ValueAnimator
import androidx.recyclerview.widget.RecyclerView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.utils.extend.setTheHeight
import com.zalrorel.winkchat.view.iwidget.P2PRecyclerView

internal class OtherCloseAnimatorListener constructor(
    private val time: Long,
    private val listener: ((Int) -> Unit)?,
    private val fragment: P2PChatFragment
) : ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(animation: ValueAnimator?) {
        animation?.animatedValue.let {
            // Frames that arrive after the fragment's view is gone are ignored, since requireView
            // would throw then.
            if (it is Int && fragment.isAlive()) {
                setTheHeight(fragment.requireView().findViewById<RecyclerView>(R.id.rvOther), it)
                setTheHeight(fragment.requireView().findViewById<P2PRecyclerView>(R.id.msgRecyclerView), fragment.vHeight - it)

            }
        }
    }

}
