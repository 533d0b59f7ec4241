/*
 * Fades the title bar in as the scroll view moves past start, mapping the scroll offset to an
 * alpha from 0 to 1 over range pixels.
 */
package com.zalrorel.winkchat.view.family

import android.widget.LinearLayout
import androidx.core.widget.NestedScrollView

internal class FamilyScrollListener(
        private val start: Float,
        private val range: Float,
        private val titleRoot: LinearLayout)
    : NestedScrollView.OnScrollChangeListener {
    override fun onScrollChange(v: NestedScrollView, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
        val distance = scrollY - start
        // Example: start 100, range 200, scrollY 200 gives 0.5; from scrollY 300 on it stays 1.
        val multiple: Float = when{
            distance<=0f->0f
            else-> if(distance >= range) 1f else distance / range
        }
        titleRoot.alpha =multiple
    }
}
