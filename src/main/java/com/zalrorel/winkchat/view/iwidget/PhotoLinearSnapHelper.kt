package com.zalrorel.winkchat.view.iwidget

import android.view.View
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.zalrorel.winkchat.model.beans.SelectBean

/**
 * Centres the photo strip on a photo when the user flings it. While the card list below scrolls
 * (setBottomScroll(true)) the strip follows the cards, so it is not snapped.
 */
class PhotoLinearSnapHelper(private val photoList: List<SelectBean<String>>) : LinearSnapHelper() {

    private var bottomScroll = false

    fun setBottomScroll(bottomScroll: Boolean) {
        this.bottomScroll = bottomScroll
    }

    override fun findTargetSnapPosition(layoutManager: RecyclerView.LayoutManager, velocityX: Int, velocityY: Int): Int {
        if (bottomScroll || photoList.isEmpty()) return RecyclerView.NO_POSITION
        val position = super.findTargetSnapPosition(layoutManager, velocityX, velocityY)
        return if (position == RecyclerView.NO_POSITION) position else position.coerceIn(0, photoList.size - 1)
    }

    override fun calculateDistanceToFinalSnap(layoutManager: RecyclerView.LayoutManager, targetView: View): IntArray? {
        if (bottomScroll) return intArrayOf(0, 0)
        return super.calculateDistanceToFinalSnap(layoutManager, targetView)
    }
}
