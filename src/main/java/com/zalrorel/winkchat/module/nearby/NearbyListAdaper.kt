/*
 * Adapts a list of Feed items to a recycler, choosing each row's layout from the feed's type
 * field. Type 1 inflates feed_dynamic_item into a DynamicItem. Type 2 inflates feed_active_item,
 * and any other type inflates feed_update_item, both into a plain NearbyListViewHolder. On bind,
 * flags held by the adapter are copied onto the holder, and setData receives the whole list, the
 * position and this adapter.
 */
package com.zalrorel.winkchat.module.nearby

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.listener.OnBindingItemClickListenerNew
import com.zalrorel.winkchat.model.beans.nearby.Feed
import com.zalrorel.winkchat.module.nearby.item.DynamicItem
import com.zalrorel.winkchat.module.nearby.item.NearbyListViewHolder
import com.lt.ltviewsx.lt_recyclerview.LtAdapter

class NearbyListAdaper<T : Any>(
    val context: Context,
    val msgList: List<Feed>,
    val onItemClickListener: OnBindingItemClickListenerNew,
    val positionTag: String = "",
    var isHome: Boolean = false,
    view: View,
    var showRoom: Boolean = false,
    val isShowDistance: Boolean = true
) : LtAdapter<NearbyListViewHolder>(view) {

    var isNear: Boolean = false//是否附近也
    var isAtten: Boolean = false//是否关注页

    fun setIsHavaAttenDatas(b: Boolean) {
        this.isHavaAttenDatas = b
    }

    var isHavaAttenDatas = true

    override fun onLtCreateViewHolder(parent: ViewGroup, viewType: Int): NearbyListViewHolder =
        when (viewType) {
            1 -> {
                val itemView =
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.feed_dynamic_item, parent, false)
                // Only this branch passes isShowDistance through. The other two branches pass
                // false in that position.
                DynamicItem(context, itemView, onItemClickListener, positionTag,isShowDistance)

            }

            2 -> {
                val itemView =
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.feed_active_item, parent, false)
                NearbyListViewHolder(
                    context,
                    itemView,
                    onItemClickListener,
                    positionTag,
                    false
                )

            }

            else -> {

                val itemView =
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.feed_update_item, parent, false)
                NearbyListViewHolder(
                    context,
                    itemView,
                    onItemClickListener,
                    positionTag,
                    false
                )

            }
        }

    override fun getLtItemCount(): Int = msgList.size

    override fun onLtBindViewHolder(holder: NearbyListViewHolder, position: Int) {
        // A position outside 0 until msgList.size leaves the holder untouched. For example, with 3
        // feeds, position 3 binds nothing.
        if (msgList.size > position && position >= 0) {
            holder.isHavaAttenDatas = isHavaAttenDatas
            holder.showRoom = showRoom
            holder.setData(msgList, position, this)
            // Only true is ever copied, so when isHome is false a recycled holder keeps whatever
            // value it had before.
            if (isHome) {
                holder.isHome = true
            }
            // These are assigned after setData, so anything setData reads from them still holds
            // the holder's previous values.
            holder.isNear = isNear//是否附近页
            holder.isAtten = isAtten//是否关注页
        }
    }

    /**
     * the feed type,0:default 1:dynamic 2:active
     */
    override fun getLtItemViewType(position: Int): Int {
        // A position past the end returns 0, which onLtCreateViewHolder sends to the
        // feed_update_item branch.
        if (position >= this.msgList.size) {
            return 0
        }
        return this.msgList[position].type
    }
}
