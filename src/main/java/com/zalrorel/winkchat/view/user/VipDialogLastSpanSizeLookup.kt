/*
 * Makes the last grid item span two columns and every other item one, using nullSize for the item
 * count.
 */
package com.zalrorel.winkchat.view.user

import androidx.recyclerview.widget.GridLayoutManager

import com.zalrorel.winkchat.utils.extend.nullSize

class VipDialogLastSpanSizeLookup(private val list: List<*>) : GridLayoutManager.SpanSizeLookup(){
    override fun getSpanSize(position: Int): Int {
        //这里就是计算目前是否是最后一项
        return if (position == list.nullSize() - 1 ) 2 else 1
    }

}
