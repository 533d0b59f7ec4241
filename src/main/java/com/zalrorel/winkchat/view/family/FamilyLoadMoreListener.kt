/*
 * Loads the next page of a family's rooms when the list reaches its end, then appends the page to
 * the activity's adapter and tells the adapter whether more pages may follow.
 */
package com.zalrorel.winkchat.view.family

import com.chad.library.adapter.base.BaseQuickAdapter
import com.zalrorel.winkchat.model.http.IPost
import com.zalrorel.winkchat.model.http.checkAndGet
import com.zalrorel.winkchat.utils.main

internal class FamilyLoadMoreListener(
        private val activity: FamilyActivity,
        private val fid:String
): BaseQuickAdapter.RequestLoadMoreListener {
    override fun onLoadMoreRequested() {
        activity.main {
            // The offset is the number of rooms already loaded, so after 20 rooms the next request
            // starts at 20.
            var data = IPost.family_rooms(fid,activity.adapter.data.size)
            data.checkAndGet().apply {
                activity.adapter.addData(this)
                // 不足 20 条说明没有更多数据
                if(this.size>=20){
                    activity.adapter.loadMoreComplete()
                }else{
                    activity.adapter.loadMoreEnd(true)
                }
            }
        }
    }
}
