package com.zalrorel.winkchat.chatgroup.fragment

import android.animation.ValueAnimator
import android.animation.ValueAnimator.AnimatorUpdateListener
import androidx.recyclerview.widget.RecyclerView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.utils.extend.setTheHeight

class OtherToggleRvOtherListener(private val time: Long, private val listener: Function1<*, *>? , private val outer: TeamOtherClickListener) : AnimatorUpdateListener {

    /**
     * Applies the animated value as the height of rvOther while the fragment is alive.
     */
    override fun onAnimationUpdate(animation: ValueAnimator) {
        val it = animation.animatedValue
        if (it is Int) {
            // Only Int frames are applied, matching the ofInt animators that drive this listener.
            // Frames are dropped unless the fragment is alive, because requireView throws once its
            // view is gone.
            if(outer.fragment.isAlive()) {
                outer. fragment.requireView().findViewById<RecyclerView>(R.id.rvOther).setTheHeight(it)
            }
        }
    }
}
