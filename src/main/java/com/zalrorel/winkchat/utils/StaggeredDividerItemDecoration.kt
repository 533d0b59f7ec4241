package com.zalrorel.winkchat.utils

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

/**
 * Gaps of a staggered grid with spanCount columns: horizontalSpace between and beside the columns,
 * verticalSpace between the rows.
 */
class StaggeredDividerItemDecoration(
    private val context: Context?,
    private val horizontalSpace: Int,
    private val verticalSpace: Int,
    private val spanCount: Int
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val params = view.layoutParams as? StaggeredGridLayoutManager.LayoutParams ?: return
        if (params.isFullSpan) return
        val column = params.spanIndex
        // Every column gets the same width: the outer gaps are full, the inner ones split.
        outRect.left = horizontalSpace - column * horizontalSpace / spanCount
        outRect.right = (column + 1) * horizontalSpace / spanCount
        outRect.bottom = verticalSpace
    }
}
