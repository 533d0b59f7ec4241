/*
 * Reserves a gap under list rows and paints a divider into it: getItemOffsets adds dividerHeight
 * below a row and onDraw fills that gap, both with the same position test so the space and the bar
 * match.
 */
package com.zalrorel.winkchat.utils

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Divider of a vertical list: a line of the given color and height under each item but the last,
 * indented by marginStart and marginEnd.
 */
class ItemDividerLinearLayout @JvmOverloads constructor(
    color: Int,
    private val dividerHeight: Int,
    private val marginStart: Int = 0,
    private val marginEnd: Int = 0
) : RecyclerView.ItemDecoration() {

    private val paint = Paint().apply { this.color = color }

    /**
     * With 5 items, rows 0 to 3 get the gap and row 4 gets none; a row with no adapter position
     * (-1), or a list with an empty adapter, gets none.
     */
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        val count = parent.adapter?.itemCount ?: 0
        outRect.set(0, 0, 0, if (position in 0 until count - 1) dividerHeight else 0)
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val count = parent.adapter?.itemCount ?: 0
        val left = parent.paddingLeft + marginStart
        val right = parent.width - parent.paddingRight - marginEnd
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            val position = parent.getChildAdapterPosition(child)
            if (position !in 0 until count - 1) continue
            // The bar starts below the row's bottom margin, where the gap reserved in
            // getItemOffsets begins.
            val top = child.bottom + (child.layoutParams as RecyclerView.LayoutParams).bottomMargin
            c.drawRect(left.toFloat(), top.toFloat(), right.toFloat(), (top + dividerHeight).toFloat(), paint)
        }
    }
}
