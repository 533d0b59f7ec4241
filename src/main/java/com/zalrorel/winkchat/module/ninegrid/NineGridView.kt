/*
 * setAdapter builds one NineGridViewWrapper per photo and fixes the column and row counts.
 * onMeasure then derives the cell size from the measured width, and onLayout places each child by
 * its index. Thumbnails load through Glide in setAdapter and again on every attach.
 */
package com.zalrorel.winkchat.module.ninegrid

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.ImageView
import com.bumptech.glide.Glide

/**
 * Lays out a feed's photos, at most nine: a single photo keeps its own aspect ratio at two thirds
 * of the width, four photos sit two by two, any other count fills rows of three squares. The
 * children are the photo views in order, so getChildAt(index) is the tapped photo.
 */
class NineGridView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ViewGroup(context, attrs) {

    /**
     * Four dp in pixels; at density 3 this is 12 px.
     */
    private val spacing = (4 * resources.displayMetrics.density).toInt()
    private var adapter: NineGridViewAdapter? = null
    private var columnCount = 3
    private var rowCount = 0
    /**
     * The cell size is computed in onMeasure and used in onLayout, so layout relies on a measure
     * pass having run first.
     */
    private var gridWidth = 0
    private var gridHeight = 0

    fun setAdapter(adapter: NineGridViewAdapter) {
        this.adapter = adapter
        val infos = adapter.getImageInfo()
        // Photos past the ninth get no view, but taps still pass the full list, so indexes match.
        val count = Math.min(infos.size, MAX_COUNT)
        // Calling setAdapter again replaces the old photo views.
        removeAllViews()
        for (index in 0 until count) {
            val imageView = NineGridViewWrapper(context)
            imageView.scaleType = ImageView.ScaleType.CENTER_CROP
            imageView.setInfo(infos[index])
            imageView.setOnClickListener { adapter.onImageItemClick(context, this, index, infos) }
            addView(imageView)
            Glide.with(context).load(infos[index].thumbnailUrl).into(imageView)
        }
        columnCount = if (count == 4) 2 else 3
        // Rounds up: five photos give 3 columns and (5+2)/3 = 2 rows, four give 2 rows of 2, and
        // none gives 0 rows.
        rowCount = (count + columnCount - 1) / columnCount
        requestLayout()
    }

    // Each NineGridViewWrapper drops its picture when detached: set it again on attach.
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        for (index in 0 until childCount) {
            val imageView = getChildAt(index) as NineGridViewWrapper
            Glide.with(context).load(imageView.imageInfo.thumbnailUrl).into(imageView)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        val totalWidth = width - paddingLeft - paddingRight
        val infos = adapter?.getImageInfo()
        // The single-photo case is chosen by child count, not by the size of the list.
        if (childCount == 1 && infos != null && infos.isNotEmpty()) {
            val info = infos[0]
            // With 900 px to fill, the cell is 600 px wide; a 400×800 photo gives 600*800/400 =
            // 1200, capped at 900. Unknown or zero sizes give a square.
            gridWidth = totalWidth * 2 / 3
            gridHeight = if (info.imageViewWidth > 0 && info.imageViewHeight > 0)
                Math.min(gridWidth * info.imageViewHeight / info.imageViewWidth, totalWidth)
            else gridWidth
        } else {
            // The cell stays a third of the width even in the two-column case; with 900 px and 12
            // px spacing it is (900-24)/3 = 292.
            gridWidth = (totalWidth - spacing * 2) / 3
            gridHeight = gridWidth
        }
        for (index in 0 until childCount) {
            getChildAt(index).measure(
                MeasureSpec.makeMeasureSpec(gridWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(gridHeight, MeasureSpec.EXACTLY)
            )
        }
        // Rows of cells plus one gap between each pair of rows.
        val height = if (rowCount == 0) 0 else gridHeight * rowCount + spacing * (rowCount - 1)
        setMeasuredDimension(width, height + paddingTop + paddingBottom)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        for (index in 0 until childCount) {
            val row = index / columnCount
            val column = index % columnCount
            // With 2 columns, index 3 lands at row 1, column 1.
            val left = paddingLeft + (gridWidth + spacing) * column
            val top = paddingTop + (gridHeight + spacing) * row
            getChildAt(index).layout(left, top, left + gridWidth, top + gridHeight)
        }
    }

    companion object {
        private const val MAX_COUNT = 9
    }
}
