package com.zalrorel.winkchat.view.user

import android.widget.ImageView
import android.widget.TextView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.beans.VIPDataBean
import com.zalrorel.winkchat.utils.extend.loadUrlNew
import com.zalrorel.winkchat.utils.extend.setViewClick
import com.lt.ltviewsx.lt_recyclerview.BaseAdapterOneType
import com.lt.ltviewsx.lt_recyclerview.BaseLtViewHolder
import com.lt.ltviewsx.lt_recyclerview.ViewFind
import kotlinx.android.extensions.LayoutContainer

/**
 * Binds each VIP right's icon and title. Tapping an item opens the right's dialog in the activity.
 */
class VipRightsAdapter(
    private val itemList: MutableList<*>,
    private val itemLayoutId: Int,
    dataList: MutableList<*>,
    layoutId: Int,
    private val activity: VIPActivity
) :
    BaseAdapterOneType<VIPDataBean.Rights>(dataList, layoutId) {
    override fun setData(
        viewFind: ViewFind,
        any: VIPDataBean.Rights?,
        pos: Int,
        holder: BaseLtViewHolder
    ) {
        // viewFind must implement LayoutContainer with a non-null containerView; otherwise the
        // cast or !! throws.
        val container = viewFind as LayoutContainer
        container.containerView!!.findViewById<ImageView>(R.id.ivVipItem).loadUrlNew(any?.icon)
        container.containerView!!.findViewById<TextView>(R.id.tvVipItem).text = any?.title
        setViewClick(holder, null, true) {
            // showDialog shows nothing for a null right or a type outside 0..3.
            activity.showDialog(list[it])
        }

    }

}
