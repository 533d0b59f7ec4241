package com.zalrorel.winkchat.chatRoom

import android.view.View
import com.zalrorel.winkchat.model.beans.AllRankItemBean
import com.lt.ltviewsx.lt_recyclerview.BaseLtAdapterOneType
import com.lt.ltviewsx.lt_recyclerview.LTRecyclerView
import kotlinx.coroutines.CoroutineScope

/**
 * The block that getDataAndRefreshView hands to main: loads the rank list of the given scope and
 * fills the page with it.
 */
class DataRefreshFunction(
    private val fragment: AllRankListItemFragment,
    private val scope: Int,
    private val view: View,
    private val items: List<AllRankItemBean>,
    private val adapter: BaseLtAdapterOneType<AllRankItemBean>,
    private val listView: LTRecyclerView
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(coroutineScope: CoroutineScope) {
        // The page's rows are the ArrayList the fragment created, so they can be refilled here.
        fragment.refreshAllRankView(scope, view, items as MutableList<AllRankItemBean>, adapter, listView)
    }
}
