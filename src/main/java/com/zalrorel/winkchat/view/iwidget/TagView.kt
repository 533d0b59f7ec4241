/*
 * Builds a tag chip: a padded TextView whose colors and background follow its selected state, plus
 * a small image pinned to the top-right corner that starts with setShow(false). setData then binds
 * a SelectTagActivity.TagBean to the text, the selection flag and optional click, long-press and
 * image-click callbacks.
 */
package com.zalrorel.winkchat.view.iwidget

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.utils.extend.setShow
import com.zalrorel.winkchat.view.user.SelectTagActivity

class TagView:FrameLayout {
    val tv:TextView by lazy { TextView(context) }
    val img:ImageView by lazy { ImageView(context) }
    lateinit var tag:SelectTagActivity.TagBean
    init {
        tv.setTextColor(resources.getColorStateList(R.color.select_tag))
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14f)
        tv.background = resources.getDrawable(R.drawable.select_tag)
        img.background = resources.getDrawable(R.mipmap.icon_quxiao)
        val lp = LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT)
        lp.gravity = Gravity.BOTTOM
        // The top and right margins move the text away from the corner where the 20-size image
        // sits, so the image overlaps only the chip's edge.
        lp.topMargin = resources.getDimension(R.dimen.dp9).toInt()
        lp.rightMargin = resources.getDimension(R.dimen.dp8).toInt()
        tv.layoutParams = lp
        val dp = resources.getDimension(R.dimen.dp10).toInt()
        // Vertical padding is a third of the horizontal, using integer division: a dp10 of 30 px
        // gives 10 px top and bottom.
        tv.setPadding(dp, dp/3, dp, dp/3)
        addView(tv)
        val imgLp = LayoutParams(resources.getDimension(R.dimen.dp20).toInt(),resources.getDimension(R.dimen.dp20).toInt())
        imgLp.gravity = Gravity.RIGHT
        img.layoutParams = imgLp
        img.setShow(false)
        addView(img)
    }
    constructor(context: Context,attrs:AttributeSet?,defStyleAttr:Int):super(context,attrs,defStyleAttr)
    constructor(context: Context):this(context,null)
    constructor(context: Context,attrs:AttributeSet?):this(context,attrs,0)
    fun setData(tag:SelectTagActivity.TagBean,longTouchListener:(()->Unit)?,clickListener:((SelectTagActivity.TagBean)->Unit)?,clickXListener:((View,String)->Unit)?){
        this.tag = tag
        tv.text = tag.name
        // The selection flag drives both the select_tag color list and the select_tag drawable.
        tv.isSelected = tag.isSelect
        // A null callback leaves in place any listener set by an earlier setData call.
        if (clickListener!= null){
            tv.setOnClickListener { clickListener(tag) }
        }
        // Returning true consumes the long press, so no click follows it.
        if (longTouchListener != null)
            tv.setOnLongClickListener {
                longTouchListener()
                true
            }
        // The callback receives this whole TagView along with the tag id.
        if (clickXListener != null)img.setOnClickListener {clickXListener(this,tag.id) }
    }
}
