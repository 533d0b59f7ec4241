/*
 * Smooth scroller that stops with the target item aligned to the start of the list, top or left,
 * on both axes.
 */
package com.zalrorel.winkchat.module.nearby.apply

import android.content.Context
import androidx.recyclerview.widget.LinearSmoothScroller

class TopSmoothScroller(context: Context) : LinearSmoothScroller(context) {
    override fun getVerticalSnapPreference(): Int {
        return LinearSmoothScroller.SNAP_TO_START

    }

    override fun getHorizontalSnapPreference(): Int {
        return LinearSmoothScroller.SNAP_TO_START

    }
}
