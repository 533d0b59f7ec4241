/*
 * When the first radar pass finishes, this swaps the radar layer for the content frame. llLdView
 * fades out over 200 ms while flf fades in over the same 200 ms, and the driving ValueAnimator
 * loses all its listeners.
 */
package com.zalrorel.winkchat.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.view.View
import android.widget.FrameLayout
import com.zalrorel.winkchat.model.beans.LeidaBean

//首次进来 雷达
fun InitLeidaAnimatorListener(llLdView: View, leidas: ArrayList<LeidaBean>, flf: FrameLayout?, valueAnimator: ValueAnimator)= object : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        ObjectAnimator.ofFloat(llLdView, "alpha", 1f, 0f).setDuration(200).apply {
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    // The views are hidden only once the fade-out ends, so the alpha animation
                    // stays visible until it completes.
                    llLdView.visibility = View.GONE
                    leidas.forEach {
                        it.view.visibility = View.GONE
                    }
                }
            })
        }.start()
        (ObjectAnimator.ofFloat(flf, "alpha", 0f, 1f).setDuration(200)).start()
        flf?.visibility = View.VISIBLE
        valueAnimator.removeAllUpdateListeners()
        valueAnimator.removeAllListeners()
    }
}
