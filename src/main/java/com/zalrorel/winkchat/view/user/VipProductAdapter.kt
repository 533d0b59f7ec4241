/*
 * Binds each VIP product, wrapped in a SelectBean, to a row of fixed width. The row shows the
 * product's duration in days and its price, and is marked selected from the bean's flag. Each bind
 * attaches a click function that makes that row the only selected one. The adapter passes itself
 * twice: once as the list owner and once as the holder of the activity.
 */
package com.zalrorel.winkchat.view.user

import android.widget.TextView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.beans.Config
import com.zalrorel.winkchat.model.beans.SelectBean
import com.zalrorel.winkchat.utils.extend.format
import com.zalrorel.winkchat.utils.extend.setTheWidth
import com.zalrorel.winkchat.utils.extend.setViewClick
import com.lt.ltviewsx.lt_recyclerview.BaseAdapterOneType
import com.lt.ltviewsx.lt_recyclerview.BaseLtViewHolder
import com.lt.ltviewsx.lt_recyclerview.ViewFind

class VipProductAdapter(private val sourceList: List<*>, private val itemLayoutId:Int, list: List<*>, layoutId: Int, private val itemWidth:Int, val activity: VIPActivity) : BaseAdapterOneType<Any?>(list, layoutId) {
    override fun setData(v: ViewFind, b: Any?, i: Int, h: BaseLtViewHolder) {
        // Each item must be a SelectBean wrapping an AndroidProductsBean, or the casts below
        // throw.
        val b = b as SelectBean<*>
        v.getView().setTheWidth(itemWidth)
        v.containerView!!.findViewById<TextView>(R.id.tvItemVipDays).text = R.string.VIP_Duration.format((b.t as Config.result.AndroidProductsBean).days)
        v.containerView!!.findViewById<TextView>(R.id.tvItemCoin).text = (b.t as Config.result.AndroidProductsBean).price
        v.getView().isSelected = b.isSelect
        setViewClick(h, click = VipSelectItemClickFunction(this, this))
    }
}
