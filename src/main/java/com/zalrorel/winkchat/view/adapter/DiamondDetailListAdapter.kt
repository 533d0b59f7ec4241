/*
 * Shows each diamond-detail item as a row with its amount, name, icon and a horizontal bar. The
 * bar's fill is the item's diamond count out of the diamondIn total, which every row shares.
 * setColors builds a fresh three-layer drawable on each bind.
 */
package com.zalrorel.winkchat.view.adapter

import android.graphics.Color
import android.graphics.drawable.ClipDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.LayerDrawable
import android.view.Gravity
import android.widget.ProgressBar
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.beans.DiamondDetail
import com.zalrorel.winkchat.utils.extend.loadUrlNew
import com.lt.ltviewsx.lt_recyclerview.BaseAdapterOneType
import com.lt.ltviewsx.lt_recyclerview.BaseLtViewHolder
import com.lt.ltviewsx.lt_recyclerview.ViewFind
import kotlinx.android.synthetic.main.diamond_detail_item_layout.*

class DiamondDetailListAdapter (itemList: MutableList<DiamondDetail>, private val diamondIn:Int=1):BaseAdapterOneType<DiamondDetail> (itemList, R.layout.diamond_detail_item_layout){
    override fun setData(v: ViewFind, data: DiamondDetail, i: Int, h: BaseLtViewHolder) {
        v.profit_zuanshi1
            .setText("${data.diamond}${v.context.getString(R.string.Common_Diamond)}")
        v.tv_1.setText(data.name)
        v.progress_1.apply {
            // data.color is a hex string without '#', so "FF8800" becomes "#FF8800".
            // Color.parseColor throws IllegalArgumentException on a malformed value. The fixed
            // ARGB value is the light grey track.
            setColors(this,Color.parseColor("#FFF4F5F9"),Color.parseColor("#${data.color}"))
            // max is set before progress because ProgressBar clamps progress to the current max.
            // With diamondIn 200 and diamond 50, the bar is a quarter full.
            max = diamondIn
            progress=data.diamond
        }
        v.icon_1.loadUrlNew(data.icon)
    }


    // Builds a new LayerDrawable on every call, so a recycled row never keeps another item's
    // color.
    fun setColors(progressBar: ProgressBar, backgroundColor: Int, progressColor: Int) {
        // 创建背景颜色
        val backgroundDrawable = ClipDrawable(ColorDrawable(backgroundColor), Gravity.LEFT, ClipDrawable.HORIZONTAL)
        backgroundDrawable.level = 10000; // 必须设置 level 才能显示颜色

        // 创建进度颜色
        val progressDrawable = ClipDrawable(ColorDrawable(progressColor), Gravity.LEFT, ClipDrawable.HORIZONTAL)

        // 创建 LayerDrawable 并添加背景和进度颜色
        val layerDrawable = LayerDrawable(arrayOf(backgroundDrawable, ClipDrawable(ColorDrawable(progressColor), Gravity.LEFT, ClipDrawable.HORIZONTAL), progressDrawable))
        // These ids let ProgressBar find its layers. It sets the clip level of the progress layer
        // from progress/max, while the background layer keeps the full level set above.
        layerDrawable.setId(0, android.R.id.background)
        layerDrawable.setId(1, android.R.id.secondaryProgress)
        layerDrawable.setId(2, android.R.id.progress)

        // 设置到 ProgressBar
        progressBar.progressDrawable = layerDrawable
    }
}
