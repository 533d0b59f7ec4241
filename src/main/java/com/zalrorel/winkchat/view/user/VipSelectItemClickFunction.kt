/*
 * Handles a click on a product row. It shows the product's description and stores the product as
 * the activity's selected one. It then clears every selection flag before setting this one and
 * redrawing the list.
 */
package com.zalrorel.winkchat.view.user

import android.widget.TextView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.beans.Config
import com.zalrorel.winkchat.model.beans.SelectBean
import com.lt.ltviewsx.lt_recyclerview.BaseAdapterOneType

internal class VipSelectItemClickFunction(private val adapter:BaseAdapterOneType<*>, private val productAdapter:VipProductAdapter) : (Int) -> Unit{
    override fun invoke(p1: Int) {
        // The index must be within the list, and the item must be a SelectBean wrapping an
        // AndroidProductsBean.
        val b = adapter.list[p1] as SelectBean<*>
        productAdapter.activity!!.findViewById<TextView>(R.id.tvDes).text = (b.t as Config.result.AndroidProductsBean).desc
        productAdapter.activity!!.selectedVipBean = (b.t as Config.result.AndroidProductsBean)
        // Clearing all flags first leaves exactly one item selected.
        adapter.list.forEach {
            (it as SelectBean<*>).isSelect = false
        }
        b.isSelect = true
        adapter.notifyDataSetChanged()
    }
}
