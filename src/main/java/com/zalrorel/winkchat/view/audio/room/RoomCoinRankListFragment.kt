/*
 * Shows a paged coin ranking of a room's users. initView reads the room id, builds the adapter
 * over datas and wires pull-down and load-more to getData. getData asks for 50 entries, starting
 * at offset 0 when refresh is set or at pageNum * pageSize otherwise. It copies each entry's coin
 * onto its user and then replaces or extends datas. onComplete clears refresh and enables loading
 * more only while every page so far came back full. lazyInitData uses the recyclerView set in
 * initView; if that is still null, only the refresh flag changes.
 */
package com.zalrorel.winkchat.view.audio.room

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.chatRoom.BaseLazyFragment
import com.zalrorel.winkchat.model.beans.UserInfo
import com.zalrorel.winkchat.model.http.NetResult
import com.zalrorel.winkchat.model.http.getIPost
import com.zalrorel.winkchat.view.audio.room.adapter.RoomUserListAdapter
import com.zalrorel.winkchat.view.audio.room.model.RoomCoinRankBean
import com.zalrorel.winkchat.view.user.UserInfoActivity
import com.lt.ltviewsx.lt_listener.OnRvItemClickListener
import com.lt.ltviewsx.lt_listener.OnUpAndDownListener
import com.lt.ltviewsx.lt_recyclerview.LTRecyclerView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class RoomCoinRankListFragment : BaseLazyFragment() {

    /**
     * Later passed through toInt(), so the id must be numeric text; the fallback is "0".
     */
    private var roomId = "0"
    private var adapter: RoomUserListAdapter? = null
    private var datas: MutableList<UserInfo>? = null
    /**
     * Counts pages loaded since the last refresh; it drives both the next offset and the load-more
     * check.
     */
    private var pageNum = 0
    private val pageSize = 50
    private var recyclerView: LTRecyclerView? = null
    /**
     * When true, the next request starts at offset 0 and its response replaces datas instead of
     * appending.
     */
    private var refresh = false

    override fun getLayoutId(): Int {
        return R.layout.fragment_user_list
    }

    override fun lazyInitData() {
        recyclerView?.setTopRefresh(true)
        refresh = true
    }

    override fun initView() {
        // Missing arguments and a missing "id" both fall back to "0".
        roomId = arguments?.let {
            it.getString("id") ?: "0"
        }?:"0"

        recyclerView = findViewById(com.cuechat.voice.group.R.id.recycler_view)
        datas = ArrayList()
        adapter = RoomUserListAdapter(context, datas)
        adapter?.let {
            it.setRank(true)
            it.setOnRvItemClickListener(object : OnRvItemClickListener {
                override fun onItemClick(view: View, i: Int) {
                    // Positions beyond the data, such as extra rows the list view may add, are
                    // ignored.
                    if (i >= datas!!.size) {
                        return
                    }
                    startActivity(with(UserInfoActivity.Builder()) {
                        setAccount(datas!![i].id)
                        build(requireContext())
                    })
                }
            })
        }
        recyclerView?.apply {
            setOnUpAndDownListener(object : OnUpAndDownListener {
                // Loads the next page; after two pages the offset is 2 * 50 = 100.
                override fun up() {
                    getData()
                }

                override fun down() {
                    refresh = true
                    getData()
                }

            })
            setAdapter(this@RoomCoinRankListFragment.adapter)
            val params = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT)
            setNoItemView(View.inflate(this@RoomCoinRankListFragment.context, R.layout.empty_coin_rank, null), params)
        }
    }


    private fun getData() {
        getIPost().getRoomCoinRank(roomId.toInt(),
            if (refresh) 0 else pageNum * pageSize,
            pageSize
        )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : NetResult<List<RoomCoinRankBean>>(this@RoomCoinRankListFragment) {
                    override fun onSuccess(result: List<RoomCoinRankBean>) {
                        val users = mutableListOf<UserInfo>()
                        for (roomCoinRankBean in result) {
                            // Null entries are skipped, so users can hold fewer items than the
                            // response.
                            if (roomCoinRankBean != null) {
                                // The coin value is stored as text on the user object, since the
                                // list holds users rather than rank beans.
                                roomCoinRankBean.user.coin = roomCoinRankBean.coin.toString()
                                users.add(roomCoinRankBean.user)
                            }
                        }
                        if (refresh) {
                            // After a refresh, pageNum goes 0 to 1, so the next load-more requests
                            // offset 50.
                            pageNum = 0
                            datas!!.clear()
                        }
                        pageNum++
                        datas!!.addAll(users)
                        adapter!!.notifyDataSetChanged()
                    }

                    override fun onComplete() {
                        super.onComplete()
                        refresh = false
                        recyclerView!!.setTopRefresh(false)
                        // Load-more stays on only if every page was full: with 2 pages and 100
                        // users, 100 <= 100 is true, but with 80 users it is false.
                        recyclerView!!.setBottomRefresh(pageNum * pageSize <= datas!!.size)
                    }
                })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
