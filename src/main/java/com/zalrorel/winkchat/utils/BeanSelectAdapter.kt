/*
 * Binds each product row, showing its bean count and price, and marks as selected the row whose
 * index equals the shared selectIndex. Clicking a row writes its index into that IntRef and
 * redraws every row, so at most one row shows as selected and the caller reads the choice from the
 * same reference.
 */
package com.zalrorel.winkchat.utils

import android.widget.TextView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.beans.Config
import com.zalrorel.winkchat.utils.extend.setViewClick
import com.zalrorel.winkchat.utils.extend.toText
import com.lt.ltviewsx.lt_recyclerview.BaseAdapterOneType
import com.lt.ltviewsx.lt_recyclerview.BaseLtViewHolder
import com.lt.ltviewsx.lt_recyclerview.ViewFind
import kotlin.jvm.internal.Ref
import kotlinx.android.extensions.LayoutContainer

class BeanSelectAdapter(private val list: List<*>, private val itemLayoutId: Int, data: List<*>?, layoutId: Int, private val selectIndex: Ref.IntRef) : BaseAdapterOneType<Any>(data, layoutId) {
    override fun setData(v: ViewFind, b: Any?, i: Int, h: BaseLtViewHolder) {
        // Items must be AndroidProductsBean; any other type throws ClassCastException here.
        val bean = b as Config.result.AndroidProductsBean
        val type: BaseAdapterOneType<Any> = this
        val container = v as LayoutContainer
        val tvBeanNumber = container.containerView!!.findViewById<TextView>(R.id.tvBeanNumber)
        tvBeanNumber.text = bean.beans
        val tvBeanCoin = container.containerView!!.findViewById<TextView>(R.id.tvBeanCoin)
        tvBeanCoin.text = "${bean.price} ${toText(R.string.czym_jb)}"
        h.itemView.isSelected = selectIndex.element == i
        // A click selects this item and redraws the list
        type.setViewClick(h) { element ->
            selectIndex.element = element
            type.notifyDataSetChanged()
        }
    }
}
