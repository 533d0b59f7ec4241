/*
 * Binds each speed item to an SVGA view of fixed width. The view gets a background picked at
 * random from bgs and plays the item's effect loaded from its URL, and the item's name is shown
 * beside it.
 */
package com.zalrorel.winkchat.view.user

import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.beans.VIPSpeedBean
import com.zalrorel.winkchat.utils.extend.setTheWidth
import com.zalrorel.winkchat.utils.extend.showSvgaFromUrl
import com.lt.ltviewsx.lt_recyclerview.BaseAdapterOneType
import com.lt.ltviewsx.lt_recyclerview.BaseLtViewHolder
import com.lt.ltviewsx.lt_recyclerview.ViewFind
import com.opensource.svgaplayer.SVGAImageView
import android.widget.TextView

class VipSpeedAdapter(private val sourceList: List<*>, private val itemLayoutId:Int, list: List<*>, layoutId: Int, private val itemWidth:Float, private val bgs:IntArray) : BaseAdapterOneType<Any?>(list, layoutId) {

    override fun setData(v: ViewFind, b: Any?, i: Int, h: BaseLtViewHolder) {
        // A value that is not an Items throws ClassCastException here.
        b as VIPSpeedBean.Items

        v.containerView!!.findViewById<SVGAImageView>(R.id.svgaIvI).setTheWidth(itemWidth.toInt())
        // random() throws on an empty bgs, and each rebind picks again, so a row's background can
        // change while scrolling.
        v.containerView!!.findViewById<SVGAImageView>(R.id.svgaIvI).setBackgroundResource(bgs.random())
        v.containerView!!.findViewById<SVGAImageView>(R.id.svgaIvI).showSvgaFromUrl(b.effect?:"")
        v.containerView!!.findViewById<TextView>(R.id.tvI).text = b.name
    }
}
