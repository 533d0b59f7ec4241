/*
 * Two list adapters for the VIP screen. One binds a VIP right's icon and title and opens the
 * owning activity's dialog on tap. The other binds a level entry as "VIP" plus its level number
 * with an icon, and adds side margins at two fixed positions. Both reach their views by casting
 * ViewFind to LayoutContainer, so the holder's ViewFind must implement it.
 */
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
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import com.zalrorel.winkchat.model.beans.VIPDataBean.Rights.Items
import com.zalrorel.winkchat.utils.extend.toDimenInt

class VipRightsAdapter(
    private val itemList: List<*>,
    private val itemLayoutId: Int,
    dataList: List<VIPDataBean.Rights?>,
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
        val container = viewFind as LayoutContainer
        container.containerView!!.findViewById<ImageView>(R.id.ivVipItem).loadUrlNew(any?.icon)
        container.containerView!!.findViewById<TextView>(R.id.tvVipItem).text = any?.title
        // isTheClick = true wires the click for this holder; the lambda's argument indexes list to
        // pick the entry handed to showDialog.
        setViewClick(holder, isTheClick = true) {
            activity.showDialog(list[it])
        }

    }

}

//vip等级列表的数据适配器
internal class VipDialogLevelAdapter(
    private val list : List<Items>,
    @LayoutRes private val itemLayoutId: Int,
    itemsData: List<Items>,
    @LayoutRes layoutId: Int
): BaseAdapterOneType<Items>(itemsData, layoutId){

    override fun setData(v: ViewFind, itemsBean: Items?, i: Int, h: BaseLtViewHolder) {
        val container = v as LayoutContainer
        // A null item renders as "VIPnull", because the template interpolates the nullable level
        // directly.
        container.containerView!!.findViewById<TextView>(R.id.tvDialog1).text = "VIP${itemsBean?.vip_lvl}"
        container.containerView!!.findViewById<ImageView>(R.id.ivDialog1).loadUrlNew(itemsBean?.icon, false)
        //第4个item加左边距，第5个item加右边距
        if (i == 3) {
            // The cast throws ClassCastException unless the item's layout params are
            // MarginLayoutParams; reassigning layoutParams makes the 20dp margin take effect.
            v.view.layoutParams = (v.view.layoutParams as ViewGroup.MarginLayoutParams).apply {
                leftMargin = R.dimen.dp20.toDimenInt()
            }
        } else if (i == 4) {
            v.view.layoutParams = (v.view.layoutParams as ViewGroup.MarginLayoutParams).apply {
                rightMargin = R.dimen.dp20.toDimenInt()
            }
        }
    }
}
