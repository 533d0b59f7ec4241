package com.zalrorel.winkchat.utils

import android.view.View

/**
 * Small view animations.
 */
object AnimationUtils {

    /**
     * Grows the view in from nothing (show) or shrinks it away and hides it.
     */
    @JvmStatic
    fun vod_viewScale(view: View, show: Boolean) {
        view.animate().cancel()
        if (show) {
            view.scaleX = 0f
            view.scaleY = 0f
            view.visibility = View.VISIBLE
            view.animate().scaleX(1f).scaleY(1f).setDuration(200).setListener(null).start()
        } else {
            view.animate().scaleX(0f).scaleY(0f).setDuration(200)
                .withEndAction { view.visibility = View.GONE }.start()
        }
    }
}
