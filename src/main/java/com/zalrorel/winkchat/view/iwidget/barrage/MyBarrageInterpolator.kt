package com.zalrorel.winkchat.view.iwidget.barrage

import android.animation.TimeInterpolator

/** Moves quickly over the first and last 20% of the time and holds at the midpoint in between. */
class MyBarrageInterpolator : TimeInterpolator {
    override fun getInterpolation(input: Float): Float {
        if (input >= 0f && input <= 0.2f) {
            // Input 0.1 gives 0.25; input 0.2 reaches the 0.5 hold.
            return input / 2 * 5
        } else if (input >= 0.8f && input <= 1f) {
            // Resumes from 0.5: input 0.9 gives 0.75.
            return 1f / 2 + (input - 0.8f) / 2 * 5
        }
        return 1f / 2
    }
}
