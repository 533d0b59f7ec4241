/*
 * Paging listener for the wheel's bill history: up() fetches the page after the last loaded entry
 * and appends it, while down() fetches from offset 0 and replaces the list. Both run
 * searchWheelBills inside activity.main, pass the result to handlerHistoryData and refresh rvList.
 * offsetId is a Ref.LongRef shared with the caller, so the offset each call sets is visible
 * outside.
 */
package com.zalrorel.winkchat.view

import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.http.checkAndGet
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.utils.extend.nullSize
import com.zalrorel.winkchat.utils.main
import com.lt.ltviewsx.lt_listener.OnUpAndDownListener
import com.lt.ltviewsx.lt_recyclerview.LTRecyclerView
import kotlin.jvm.internal.Ref

internal class RoomPrizeDrawLoadMoreListener(private val activity: RoomPrizeDrawActivity,private val offsetId: Ref.LongRef) : OnUpAndDownListener {
    override fun up() {
        // next page starts after the last loaded entry
        offsetId.element = activity.list.lastOrNull()?.id ?: 0L
        activity.main {
            // The page size 20 must match the 20 that setBottomRefresh compares against.
            val list = iPost.searchWheelBills(offsetId.element, 20)
                .checkAndGet(activity)
            activity.handlerHistoryData(list)
            // a full page means there may be more to load
            activity.findViewById<LTRecyclerView>(R.id.rvList).notifyDataSetChanged().setBottomRefresh(list.nullSize() == 20)
        }
    }

    override fun down() {
        // a refresh always starts from the first page
        offsetId.element = 0L
        activity.main {
            val list = iPost.searchWheelBills(offsetId.element, 20)
                .checkAndGet(activity) { _, _, _ ->
                    activity.findViewById<LTRecyclerView>(R.id.rvList).setTopRefresh(false)
                    false
                }
            offsetId.element = 0L
            // Clearing only after the request returns keeps the old rows visible while the refresh
            // is pending.
            activity.list.clear()
            activity.handlerHistoryData(list)
            // The top spinner is turned off here after a refresh and also inside the checkAndGet
            // lambda.
            activity.findViewById<LTRecyclerView>(R.id.rvList).notifyDataSetChanged().setTopRefresh(false)
        }
    }
}
