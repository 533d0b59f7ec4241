/*
 * Builds one tab per ViewPager page inside a horizontally scrolling row and draws a sliding
 * indicator, an underline and dividers beneath the tabs. setViewPager keeps the pager, listens to
 * its page changes and builds the tabs through notifyDataSetChanged. Scroll callbacks store
 * currentPosition and currentPositionOffset, which onDraw turns into the indicator's edges. Page
 * selection stores selectedPosition, which updateTabStyles uses to colour the selected text tab.
 * Style setters either re-apply the tab styles or redraw, so they can be called before or after
 * the pager is attached.
 */
package com.zalrorel.winkchat.view.iwidget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.ViewPager

/**
 * A scrolling strip of pager tabs. Pager adapters that draw their own tabs implement
 * ViewTabProvider (or DiyViewTabProvider); other pagers get a text tab per page title. A tap on a
 * tab shows its page; the indicator under the tabs follows the pager as it scrolls.
 */
class PagerSlidingTabStrip @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : HorizontalScrollView(context, attrs) {

    interface ViewTabProvider {
        fun getTabView(position: Int): View
    }

    /**
     * Handled exactly like ViewTabProvider. An adapter implementing both is matched as
     * ViewTabProvider, because that is checked first.
     */
    interface DiyViewTabProvider {
        fun getTabView(position: Int): View
    }

    /**
     * The scroll view's single child. Tabs are added to it in page order, so a child index is also
     * a page index, and onDraw and scrollToChild rely on that.
     */
    private val tabsContainer = LinearLayout(context)
    private val rectPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val dividerPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var pager: ViewPager? = null
    private var currentPosition = 0
    /**
     * The fraction (0 to 1) that the pager has scrolled from currentPosition towards the next
     * page.
     */
    private var currentPositionOffset = 0f
    private var selectedPosition = 0

    /** Tabs share the strip's width equally instead of wrapping their content. */
    var shouldExpand = false
        set(value) {
            field = value
            updateTabStyles()
        }
    var underlineHeight = 2
        set(value) {
            field = value
            invalidate()
        }
    private val underlineColor = 0x1A000000
    var indicatorHeight = 8
        set(value) {
            field = value
            invalidate()
        }
    /**
     * ARGB ints: -0x99999a is 0xFF666666, an opaque grey, and 0x1A000000 is black at low alpha.
     */
    var indicatorColor = -0x99999a
        set(value) {
            field = value
            invalidate()
        }
    var dividerColor = 0x1A000000
        set(value) {
            field = value
            invalidate()
        }
    /**
     * Pixels trimmed from both the top and the bottom of each divider line.
     */
    private val dividerPadding = 12

    /** Text size of the text tabs, in pixels. */
    var textSize = 12
        set(value) {
            field = value
            updateTabStyles()
        }
    var textColor = -0x99999a
        set(value) {
            field = value
            updateTabStyles()
        }
    var selectedTextColor = -0x99999a
        set(value) {
            field = value
            updateTabStyles()
        }

    /** Background resource of each tab; 0 for none. */
    @set:JvmName("setTabBackgroundResource")
    var tabBackground = 0
        set(value) {
            field = value
            updateTabStyles()
        }

    init {
        // Stretches tabsContainer to the strip's width when the tabs are narrower than it;
        // expanded tabs with weight 1 need that width to share out.
        isFillViewport = true
        // A ViewGroup skips onDraw by default, and without this the indicator, underline and
        // dividers would never be drawn.
        setWillNotDraw(false)
        tabsContainer.orientation = LinearLayout.HORIZONTAL
        tabsContainer.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        addView(tabsContainer)
        dividerPaint.strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1f, resources.displayMetrics)
    }

    /**
     * The property's setter is renamed on the JVM to setTabBackgroundResource because its default
     * name, setTabBackground(int), would clash with this function.
     */
    fun setTabBackground(resId: Int) {
        tabBackground = resId
    }

    fun setViewPager(pager: ViewPager) {
        this.pager = pager
        pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                currentPosition = position
                currentPositionOffset = positionOffset
                // No tab exists at that index before the tabs are built or after the adapter
                // shrinks, so the scroll is skipped.
                val tab = tabsContainer.getChildAt(position) ?: return
                // Moves the strip so the current tab's left edge, advanced by the scrolled
                // fraction of its width, sits at the left. For example, a tab at left 300 and
                // width 200 at offset 0.25 gives scrollTo(350).
                scrollToChild(position, (positionOffset * tab.width).toInt())
                invalidate()
            }

            override fun onPageSelected(position: Int) {
                selectedPosition = position
                updateTabStyles()
            }

            override fun onPageScrollStateChanged(state: Int) {
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    // Once scrolling settles, lines the strip up on the current page's tab with no
                    // leftover fractional offset.
                    scrollToChild(pager.currentItem, 0)
                }
            }
        })
        // Tabs appear only if the pager already has an adapter; otherwise notifyDataSetChanged
        // must be called again once it does.
        notifyDataSetChanged()
    }

    /** Builds the tabs again from the pager's adapter. */
    fun notifyDataSetChanged() {
        val pager = pager ?: return
        val adapter = pager.adapter ?: return
        // Old tabs are removed first, so the tab count always equals adapter.count after a
        // rebuild.
        tabsContainer.removeAllViews()
        for (i in 0 until adapter.count) {
            val tab = when (adapter) {
                is ViewTabProvider -> adapter.getTabView(i)
                is DiyViewTabProvider -> adapter.getTabView(i)
                else -> TextView(context).apply {
                    text = adapter.getPageTitle(i)
                    gravity = Gravity.CENTER
                    setSingleLine()
                }
            }
            tab.isFocusable = true
            // Each listener captures its own i, so a tap opens that tab's page.
            tab.setOnClickListener { pager.currentItem = i }
            tabsContainer.addView(tab, i)
        }
        // Syncs the indicator and the selected colour with the pager before any scroll callback
        // arrives.
        currentPosition = pager.currentItem
        selectedPosition = pager.currentItem
        updateTabStyles()
    }

    private fun updateTabStyles() {
        val padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24f, resources.displayMetrics).toInt()
        for (i in 0 until tabsContainer.childCount) {
            val tab = tabsContainer.getChildAt(i)
            // Width 0 with weight 1 gives every tab an equal share; otherwise each tab takes its
            // content's width.
            tab.layoutParams = if (shouldExpand) {
                LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
            } else {
                LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT)
            }
            if (tabBackground != 0) tab.setBackgroundResource(tabBackground) else tab.background = null
            if (tab is TextView) {
                // The 24dp side padding and the text styling reach only TextView tabs. Provider
                // views get just the layout params and the background.
                if (!shouldExpand) tab.setPadding(padding, 0, padding, 0)
                tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize.toFloat())
                tab.setTextColor(if (i == selectedPosition) selectedTextColor else textColor)
            }
        }
        invalidate()
    }

    private fun scrollToChild(position: Int, offset: Int) {
        val tab = tabsContainer.getChildAt(position) ?: return
        // HorizontalScrollView clamps scrollTo to its scroll range, so offsets near the last tabs
        // stop at the end.
        scrollTo(tab.left + offset, 0)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (isInEditMode || tabsContainer.childCount == 0) return
        val height = height
        // The indicator slides from the current tab towards the next while the pager scrolls.
        val currentTab = tabsContainer.getChildAt(currentPosition) ?: return
        var lineLeft = currentTab.left.toFloat()
        var lineRight = currentTab.right.toFloat()
        val nextTab = tabsContainer.getChildAt(currentPosition + 1)
        if (currentPositionOffset > 0f && nextTab != null) {
            // Interpolates each edge linearly. With the current tab at 0..200, the next tab at
            // 200..500 and an offset of 0.5, the indicator spans 100..350.
            lineLeft = currentPositionOffset * nextTab.left + (1f - currentPositionOffset) * lineLeft
            lineRight = currentPositionOffset * nextTab.right + (1f - currentPositionOffset) * lineRight
        }
        rectPaint.color = indicatorColor
        canvas.drawRect(lineLeft, (height - indicatorHeight).toFloat(), lineRight, height.toFloat(), rectPaint)
        rectPaint.color = underlineColor
        // The underline is drawn after the indicator, so where they overlap the underline lies on
        // top. It spans the whole container, not just the visible part.
        canvas.drawRect(0f, (height - underlineHeight).toFloat(), tabsContainer.width.toFloat(), height.toFloat(), rectPaint)
        if (Color.alpha(dividerColor) != 0) {
            dividerPaint.color = dividerColor
            // Draws a line at the right edge of every tab but the last, so n tabs get n-1
            // dividers.
            for (i in 0 until tabsContainer.childCount - 1) {
                val tab = tabsContainer.getChildAt(i)
                canvas.drawLine(tab.right.toFloat(), dividerPadding.toFloat(), tab.right.toFloat(),
                    (height - dividerPadding).toFloat(), dividerPaint)
            }
        }
    }
}
