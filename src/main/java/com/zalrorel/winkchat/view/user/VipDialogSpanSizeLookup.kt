/*
 * Gives items that fill complete groups of spanCount/2 a span of spanCount/3, and splits the last
 * row evenly among the leftover items.
 */
package com.zalrorel.winkchat.view.user

import androidx.recyclerview.widget.GridLayoutManager

import com.zalrorel.winkchat.utils.extend.nullSize

class VipDialogSpanSizeLookup(private val showDialog: VIPDialogSetup, private val gridManager: GridLayoutManager) : GridLayoutManager.SpanSizeLookup() {
    override fun getSpanSize(position: Int): Int {
        //这里就是计算目前是否是最后一项
        val count = gridManager.spanCount
        val size = showDialog.rights.items.nullSize()
        // With spanCount 6 and 7 items, positions 0–5 get span 2 and position 6 is the only
        // leftover, so it spans 6.
        return if (position >= count / 2 * (size / (count / 2))) {
            val c = size - count / 2 * (size / (count / 2))
            count / c
        } else {
            count / 3
        }
    }
}
