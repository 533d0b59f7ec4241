/*
 * Forwards a click on a nearby feed row to the holder's onItemClickListener, together with the
 * holder's feed and a list index.
 */
package com.zalrorel.winkchat.module.nearby.item

import android.view.View
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.lt.ltviewsx.lt_recyclerview.LtAdapter

class NearbyAdapterClickListener(private val view: View, minimumInterval: Int, private val holder: NearbyListViewHolder, private val adapter: LtAdapter<*>?, private val position: Int) : OnPreventRepeatedClickListener(minimumInterval) {

    /**
     * With an adapter, the index is layoutPosition minus exactly 1 whenever headList has any
     * entries, even several; for example, 3 becomes 2. Without an adapter, the constructor's
     * position is passed unchanged.
     */
    override fun onPreventClick(v: View?) {
        var clickedView = v
        // A null view is reported, and the constructor's view is used instead, so the callback
        // still gets a non-null view.
        if (clickedView == null) {
            uploadNullPointerException()
            clickedView = view
        }

        // 有头部时减去头部占用的位置
        if (adapter != null) holder.onItemClickListener.onClicked(clickedView, holder.feed, holder.layoutPosition - if (adapter.headList?.isNotEmpty() == true) 1 else 0) else holder.onItemClickListener.onClicked(clickedView, holder.feed, position)
    }
}
