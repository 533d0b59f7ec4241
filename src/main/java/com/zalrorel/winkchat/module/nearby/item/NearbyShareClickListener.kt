/*
 * Forwards a share click to the holder's onItemClickListener with the row's nearby_share
 * ImageView, the holder's feed and a list index.
 */
package com.zalrorel.winkchat.module.nearby.item

import android.view.View
import android.widget.ImageView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.lt.ltviewsx.lt_recyclerview.LtAdapter

class NearbyShareClickListener(private val view: View, minimumInterval: Int, private val holder: NearbyListViewHolder, private val adapter: LtAdapter<*>?, private val position: Int) : OnPreventRepeatedClickListener(minimumInterval) {

    /**
     * With an adapter, the index is layoutPosition minus 1 if headList has any entries, even
     * several; for example, 2 becomes 1. Without one, the constructor's position is used.
     */
    override fun onPreventClick(v: View?) {
        if (v == null) {
            // A null v is only reported, since the view passed on comes from findViewById.
            uploadNullPointerException()
        }

        // 有头部时减去头部占用的位置
        if (adapter != null) holder.onItemClickListener.onClicked(holder.itemView.findViewById<ImageView>(R.id.nearby_share), holder.feed, holder.layoutPosition - if (adapter.headList?.isNotEmpty() == true) 1 else 0) else holder.onItemClickListener.onClicked(holder.itemView.findViewById<ImageView>(R.id.nearby_share), holder.feed, position)
    }
}
