package com.zalrorel.winkchat.view.iwidget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.HorizontalScrollView

/**
 * A scrolling strip of pager tabs. Pager adapters that draw their own tabs implement
 * ViewTabProvider.
 */
class PagerSlidingTabStrip @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : HorizontalScrollView(context, attrs) {

    interface ViewTabProvider {
        fun getTabView(position: Int): View
    }
}
