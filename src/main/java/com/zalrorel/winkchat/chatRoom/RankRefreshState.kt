package com.zalrorel.winkchat.chatRoom

import android.view.View
import com.zalrorel.winkchat.model.beans.AllRankItemBean
import com.lt.ltviewsx.lt_recyclerview.BaseLtAdapterOneType
import com.lt.ltviewsx.lt_recyclerview.LTRecyclerView

/**
 * What one refresh of a rank page works on: the page's fragment, its header view (the top three),
 * the rows shown below it, their adapter, the scope (1 daily, 2 weekly) and the list view. The
 * header's click listeners and the countdown read it to update or reload the same page.
 */
class RankRefreshState(
    val fragment: AllRankListItemFragment,
    val view: View,
    val items: List<AllRankItemBean>,
    val allRankAdapter: BaseLtAdapterOneType<AllRankItemBean>,
    val scope: Int,
    val listView: LTRecyclerView
)
