/*
 * Shows a paged list of rooms, filtered either by label or by country depending on the arguments
 * set in getInstance. Each getData call picks an offset and runs the matching request on the IO
 * scheduler. It handles the reply on the main thread, where the first page replaces the adapter
 * data and later pages are appended. The refresh gesture is disabled when the request starts, and
 * onComplete turns it back on along with load-more.
 */
package com.zalrorel.winkchat.chatRoom

import android.os.Bundle
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.beans.RoomListItem
import com.zalrorel.winkchat.model.http.NetResult
import com.zalrorel.winkchat.model.http.getIPost
import com.zalrorel.winkchat.utils.extend.lazyNONE
import com.zalrorel.winkchat.utils.extend.nullSize
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.fragment_room_list.*

class RoomListByTypeFragment : RoomListBaseFragment() {

    val labelId by lazyNONE { arguments?.getInt("labelId") ?: 0 }

    val countryCode by lazyNONE { arguments?.getString("countryCode") ?: "" }

    // Only the value 1 selects the label search in getData; any other value selects the country
    // search, including the default 0 when the argument is missing.
    val type by lazyNONE { arguments?.getInt("roomType") ?: 0 }

    companion object {
        /**
         * Puts all three values into the arguments bundle, and the lazy properties above read them
         * from there; countryCode matters only for the country search and labelId only for the
         * label search.
         */
        fun getInstance(roomType: Int, countryCode: String = "", labelId: Int = 0): RoomListByTypeFragment {
            val fragment = RoomListByTypeFragment()
            val bundle = Bundle()
            bundle.putString("countryCode", countryCode)
            bundle.putInt("labelId", labelId)
            bundle.putInt("roomType", roomType)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun getLayoutId(): Int = R.layout.fragment_room_list


    override fun getData() {
        //加载完成前不允许加载，防止重复加载
        recyclerView.refreshLayout.isEnabled = false

        // The offset is 0 for the first page and otherwise the number of items already in the
        // adapter, so after two full pages of 20 the next request starts at 40.
        val observable = if (type == 1) {
            getIPost().searchRoomListByLabel(labelId, if (isFirstPage) 0 else mAdapter.data.size)
        } else {
            getIPost().searchRoomListByCountry(countryCode, if (isFirstPage) 0 else mAdapter.data.size)
        }
        observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : NetResult<List<RoomListItem>>(this) {
                    override fun onSuccess(result: List<RoomListItem>) {
                        result.let {
                            // The first page replaces the list, and an empty first page shows the
                            // empty view instead.
                            if (isFirstPage) {
                                mAdapter.setNewData(result)
                                if (nullSize(result) == 0) {
                                    mAdapter.emptyView = emptyView
                                }
                            } else {
                                mAdapter.addData(result)
                            }
                            // A page of 20 or more items means more may follow, so load-more stays
                            // open; a shorter page, such as 13 items, marks the end of the list.
                            if (nullSize(result) >= 20) {
                                mAdapter.loadMoreComplete()
                            } else {
                                mAdapter.loadMoreEnd(true)
                            }
                        }
                    }

                    override fun onError(code: Int, t: Throwable): Boolean {
                        super.onError(code, t)
                        return false
                    }

                    // Clearing isFirstPage here makes later getData calls append with a nonzero
                    // offset; the top refresh indicator is stopped only after the first load.
                    override fun onComplete() {
                        super.onComplete()
                        if (isFirstPage) {
                            isFirstPage = false
                            recyclerView.setTopRefresh(false)
                        }

                        //加载完成后可以执行别的网络请求
                        recyclerView.refreshLayout.isEnabled = true
                        mAdapter.setEnableLoadMore(true)
                    }
                })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
