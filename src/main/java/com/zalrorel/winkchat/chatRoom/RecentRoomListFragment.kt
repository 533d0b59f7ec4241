/*
 * Supplies the paged data source and empty-state view for the shared room list in
 * RoomFollowBaseFragment. getData sends the recentlyRooms request on the io scheduler and handles
 * the reply on the main thread. A first-page reply replaces the list and a later one is appended,
 * and then data.my_room goes to dataCallback, or null if the request fails. The isFirst flag,
 * owned by the base class, picks between these paths and is cleared once a request completes.
 */
package com.zalrorel.winkchat.chatRoom

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.beans.RecentlyRoomData
import com.zalrorel.winkchat.model.http.NetResult
import com.zalrorel.winkchat.model.http.getIPost
import com.zalrorel.winkchat.utils.extend.nullSize
import com.zalrorel.winkchat.utils.extend.toDimenInt
import com.zalrorel.winkchat.view.iwidget.NoItemView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class RecentRoomListFragment : RoomFollowBaseFragment() {

    override fun initView(rootView: View) {
        super.initView(rootView)
        // The empty view shows only its image: the text is blanked, and the text view gets
        // wrap-content params with a zero top margin and dp50 side margins.
        mAdapter.emptyView = NoItemView(requireContext()).apply {
            iv.setImageResource(R.mipmap.img_room_empty)
            tv.text = ""
            tv.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                topMargin = 0
                leftMargin = R.dimen.dp50.toDimenInt()
                rightMargin = R.dimen.dp50.toDimenInt()
            }
        }
    }


    override fun getData() {
        // The offset is 0 for a first load or refresh, and otherwise the number of rooms already
        // shown. For example, after one full page it is 20, so the next call asks for rooms from
        // index 20 on.
        getIPost().recentlyRooms((if (isFirst) 0 else mAdapter.data.size))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : NetResult<RecentlyRoomData>(this) {
                    override fun onSuccess(data: RecentlyRoomData) {
                        if (isFirst) {
                            showFollow(data.rooms)
                        } else {
                            mAdapter.addData(data.rooms)
                        }
                        // A full page of 20 means more rooms may follow
                        if (data.rooms.nullSize() >= 20) {
                            mAdapter.loadMoreComplete()
                        } else {
                            mAdapter.loadMoreEnd(true)
                        }
                        dataCallback?.dataCallback(data.my_room)
                    }

                    override fun onComplete() {
                        super.onComplete()
                        // isFirst is cleared only here, so later up() calls page by offset until
                        // reset() or down() sets it again.
                        if (isFirst) {
                            isFirst = false
                        }
                    }

                    override fun onError(code: Int, t: Throwable): Boolean {
                        super.onError(code, t)
                        // A failed first load leaves the load-more state alone. Only a failed page
                        // append marks load-more as failed.
                        if (!isFirst) {
                            mAdapter.loadMoreFail()
                        }
                        dataCallback?.dataCallback(null)
                        return false
                    }
                })
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }
}
