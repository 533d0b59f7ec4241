/*
 * Loads a room's member list in pages of 50 into an RecyclerView adapter, flags which members hold
 * a mic seat, and optionally lets the viewer invite a member to a seat. Pulling down sets refresh
 * so getData asks for offset 0 and onSuccess replaces the list. Pulling up asks for the offset
 * after the pages already loaded and appends to it. pageNum counts the loaded pages, and
 * onComplete compares it with the list size to decide whether bottom loading stays enabled. The
 * room id, invite flag and seat position arrive as fragment arguments from RoomUserListActivity.
 */
package com.zalrorel.winkchat.view.audio.room

import android.view.View
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.chatRoom.BaseLazyFragment
import com.zalrorel.winkchat.chatRoom.MicrListManager
import com.zalrorel.winkchat.chatRoom.NetInterfaceUtils
import com.zalrorel.winkchat.model.beans.UserInfo
import com.zalrorel.winkchat.model.http.NetResult
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.utils.extend.addAllNotNull
import com.zalrorel.winkchat.view.BaseActivity
import com.zalrorel.winkchat.view.audio.room.adapter.RoomUserListAdapter
import com.zalrorel.winkchat.view.audio.room.model.LinkState
import com.zalrorel.winkchat.view.user.UserInfoActivity
import com.lt.ltviewsx.lt_listener.OnRvItemClickListener
import com.lt.ltviewsx.lt_listener.OnUpAndDownListener
import com.lt.ltviewsx.lt_recyclerview.LTRecyclerView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class RoomUserListFragment : BaseLazyFragment() {
    private var recyclerView: LTRecyclerView? = null
    var adapter: RoomUserListAdapter? = null
    private var pageNum = 0
    private val pageSize = 50
    private var refresh = false
    var roomId = ""
    var invitePosition = 1
    var datas: MutableList<UserInfo>? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_user_list
    }

    override fun initView() {
        // Missing arguments fall back to an empty room id, no invite button and seat 1.
        roomId = arguments?.getString("id") ?: ""
        isShowInvite = arguments?.getBoolean("isShowInvite", false) ?: false
        invitePosition = arguments?.getInt("seat_position", 1) ?: 1
        recyclerView = findViewById(com.cuechat.voice.group.R.id.recycler_view)
        datas = ArrayList()
        adapter = RoomUserListAdapter(context, datas)
        adapter?.setOnRvItemClickListener(object : OnRvItemClickListener {
            override fun onItemClick(view: View?, position: Int) {
                // Guards taps that land past the current data, for example while a refresh is
                // replacing the list.
                if (position >= datas!!.size) {
                    return
                }
                val info = datas!![position]
                val intent = UserInfoActivity.Builder().setAccount(info.id)
                    .build(requireContext())
                startActivity(intent)
            }

        })
        adapter?.setonItemChildClickListener(object : RoomUserListAdapter.onItemChildClickListener {
            override fun onItemChildClickL(position: Int, viewId: Int) {
                if (viewId == R.id.tv_invite) {
                    // The callback can run after the list was refreshed, so it rechecks the size
                    // and that the same account still sits at that position before marking it
                    // invited.
                    NetInterfaceUtils.inviteUp(roomId, (datas as ArrayList<UserInfo>)[position].id, activity as BaseActivity, invitePosition,
                            position) { result: Boolean, account: String->
                        if (datas != null && result) {
                            if (datas!!.size > position) {
                                if (datas!![position].id == account) {
                                    datas!![position].isInvited = true
                                    adapter?.notifyItemChanged(position)
                                }
                            }
                        }
                    }
                }
            }
        })
        recyclerView?.setOnUpAndDownListener(object : OnUpAndDownListener {
            override fun up() {
                getData()
            }

            override fun down() {
                refresh = true
                getData()
            }
        })
        adapter?.setShowInvite(isShowInvite)
        recyclerView?.setAdapter(adapter)
    }

    /**
     * Only sets the refresh flag here, so the next getData call starts at offset 0 and replaces
     * the list.
     */
    override fun lazyInitData() {
        recyclerView?.setTopRefresh(true)
        refresh = true
    }

    private var isShowInvite = false

    private fun getData() {
        // Offset is 0 on refresh, else pageNum * pageSize; for example, after two loaded pages the
        // next request starts at 100.
        iPost.searchMembers(roomId, if (refresh) 0 else pageNum * pageSize, pageSize)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext {
                // Mark the members that currently hold a mic seat
                val list = it?.result
                if (!list.isNullOrEmpty()) {
                    for (i in list.indices) {
                        val id = list[i]?.id
                        if (!id.isNullOrEmpty()) {
                            val microphoneStatus = MicrListManager.queryMicrStatus(id)
                            list[i]?.isOnMicr = microphoneStatus.state == LinkState.LINKED
                        }
                    }
                }
            }
            .subscribe(object : NetResult<List<UserInfo>>(this) {
                override fun onSuccess(result: List<UserInfo>) {
                    // A refresh drops old rows and restarts counting, so after it pageNum is 1 and
                    // the next pull-up asks for offset 50.
                    if (refresh) {
                        pageNum = 0
                        datas!!.clear()
                    }
                    pageNum++
                    datas.addAllNotNull(result)
                    adapter!!.notifyDataSetChanged()
                }

                override fun onComplete() {
                    super.onComplete()
                    refresh = false
                    recyclerView!!.setTopRefresh(false)
                    // Bottom loading stays on only when every page came back full: one page of 50
                    // items gives 50 <= 50, while one page of 30 gives 50 <= 30 and turns it off.
                    recyclerView!!.setBottomRefresh(pageNum * pageSize <= datas!!.size)
                }
            })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
