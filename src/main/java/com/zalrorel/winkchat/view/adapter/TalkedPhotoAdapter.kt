/*
 * Renders avatar cells from SelectBean<String> items, whose t is the image URL. A selected item
 * gets a highlight border and fills its cell; other items stay at a fixed square size. The first
 * and last cells get firstAndLastMargin on their outer side. Taps only go to onClickListener, so
 * selection changes only when the caller updates isSelect and rebinds.
 */
package com.zalrorel.winkchat.view.adapter

import android.widget.FrameLayout

import androidx.recyclerview.widget.RecyclerView

import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.beans.SelectBean
import com.zalrorel.winkchat.utils.extend.loadUrl
import com.zalrorel.winkchat.utils.extend.nullSize
import com.zalrorel.winkchat.utils.extend.setViewClick
import com.zalrorel.winkchat.utils.extend.toColor
import com.lt.ltviewsx.lt_recyclerview.BaseAdapterOneType
import com.lt.ltviewsx.lt_recyclerview.BaseLtViewHolder
import com.lt.ltviewsx.lt_recyclerview.ViewFind

import kotlinx.android.synthetic.main.item_talked_photo.*

class TalkedPhotoAdapter(list:List<SelectBean<String>>,private val firstAndLastMargin:Int, val onClickListener:(Int)-> Unit) : BaseAdapterOneType<SelectBean<String>>(list, R.layout.item_talked_photo) {
    // Cached square size in pixels; 0 means not read yet, and it is filled on the first bind.
    var widthAndHeight = 0

    override fun setData(v: ViewFind, b: SelectBean<String>, i: Int, h: BaseLtViewHolder) {
        if(widthAndHeight==0){//获取头像的宽、高像素（正方形）
            widthAndHeight = v.context.resources.getDimension(R.dimen.dp43).toInt()
        }
        v.ivHead.loadUrl(b.t)
        v.ivHead.borderColor = if(b.isSelect)R.color.color_fcf41f.toColor()else v.view.resources.getColor(R.color.appBgColor__f6)
        (v.ivHead.layoutParams as FrameLayout.LayoutParams).apply {
            width = if(b.isSelect) FrameLayout.LayoutParams.MATCH_PARENT else widthAndHeight
            height = if(b.isSelect) FrameLayout.LayoutParams.MATCH_PARENT else widthAndHeight;
        }
        (v.view.layoutParams as RecyclerView.LayoutParams).apply {
            // A single item gets both margins. With 3 items, index 0 gets a left margin, index 2 a
            // right margin, and index 1 none.
            if(i == 0 && i == list.nullSize()-1){
                leftMargin = firstAndLastMargin
                rightMargin = firstAndLastMargin
            }
            else if(i == list.nullSize()-1){
                leftMargin = 0
                rightMargin = firstAndLastMargin
            }
            else if(i == 0){
                leftMargin = firstAndLastMargin
                rightMargin = 0
            }  else {
                // Explicit zeros matter because a recycled view keeps the margins set for its
                // earlier position.
                leftMargin = 0
                rightMargin = 0
            }
        }
        // The clicked position is passed on unchanged.
        setViewClick(h) { onClickListener(it) }
    }


}
