/*
 * Swaps the tab title's background between two drawables as the navigator selects and deselects
 * it, on top of whatever the parent class does in the same callbacks.
 */
package com.zalrorel.winkchat.chatRoom.wiget

import android.content.Context
import android.graphics.drawable.Drawable

import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView

class CustomPagerTitleView(context: Context?) : SimplePagerTitleView(context) {

    private var selectBackground : Drawable? = null
    fun setSelectBackground(selectBackground: Drawable?) {
        this.selectBackground = selectBackground
    }
    var normalBackground : Drawable? = null

    override fun onSelected(index: Int, totalCount: Int) {
        super.onSelected(index, totalCount)
        background = selectBackground
    }

    override fun onDeselected(index: Int, totalCount: Int) {
        super.onDeselected(index, totalCount)
        // With normalBackground left null, deselecting clears the background entirely.
        background = normalBackground
    }

}
