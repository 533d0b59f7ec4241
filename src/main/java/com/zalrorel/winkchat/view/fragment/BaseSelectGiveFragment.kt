/*
 * Shows a pickable list of users (id, avatar, nickname, VIP flag), drawn from one of three sources
 * chosen by the "type" argument: recent NIM chat contacts (0), the follow list (1) or the fan list
 * (2). initView wires pull-down refresh and load-more to getData, which dispatches on type. Every
 * fetch passes its items to handlerResult, which appends them and decides whether more pages
 * exist, and then calls netComplete, which ends a pull-down refresh. Subclasses supply the
 * adapter, which is built lazily over dataList.
 */
package com.zalrorel.winkchat.view.fragment

import android.annotation.SuppressLint
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.gson.Gson
import com.zalrorel.winkchat.model.beans.Follow2Bean
import com.zalrorel.winkchat.model.beans.GiveVipItem
import com.zalrorel.winkchat.model.beans.UserInfoEx
import com.zalrorel.winkchat.model.http.NetResult
import com.zalrorel.winkchat.model.http.getIPost
import com.zalrorel.winkchat.utils.extend.nullSize
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.view.adapter.BaseQuickAdapter2
import com.lt.ltviewsx.lt_listener.OnUpAndDownListener
import com.lt.ltviewsx.lt_recyclerview.LTRecyclerView
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.RequestCallback
import com.netease.nimlib.sdk.RequestCallbackWrapper
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.msg.model.RecentContact
import com.netease.nimlib.sdk.uinfo.UserService
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo
import android.text.TextUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

 abstract class BaseSelectGiveFragment() : NewBaseFragment() {
    /**
     * Read on first access, so arguments must be set by then or the !! throws. Only 0, 1 and 2
     * trigger a load; other values fetch nothing.
     */
    val type by lazy { arguments!!.getInt("type") }
    /**
     * The subclass builds this on first use and receives dataList, whose size later serves as the
     * paging offset.
     */
    val adapter: BaseQuickAdapter2<GiveVipItem, BaseViewHolder> by lazy { applyGiveAdapter(this, dataList) }
    val dataList = arrayListOf<GiveVipItem>()
    /**
     * Page size for follow and fan requests. Type 0 raises it to Int.MAX_VALUE, so handlerResult
     * closes load-more after the first batch.
     */
    private var limit = 30
    /**
     * Set while a pull-down refresh is in flight. The next follow or fan request then starts at
     * offset 0, and netComplete clears the flag.
     */
    var getFistLimitData = false
    lateinit var listView: LTRecyclerView

    abstract fun applyGiveAdapter(selectGiveFragment: BaseSelectGiveFragment, list: ArrayList<GiveVipItem>): BaseQuickAdapter2<GiveVipItem, BaseViewHolder>

    override fun initView(root: View) {
        super.initView(root)
        if(type == 0)
            limit = Int.MAX_VALUE
        // The root view itself must be the LTRecyclerView, or this cast throws.
        listView = root as LTRecyclerView
        listView.recyclerView.layoutManager = LinearLayoutManager(context)
        // Reaching the end of the list requests the next page from the current offset.
        adapter.setOnLoadMoreListener(BaseQuickAdapter.RequestLoadMoreListener {
            getData()
        }, listView.recyclerView)
        listView.setOnUpAndDownListener(object : OnUpAndDownListener {
            override fun up() {

            }
            override fun down() {
                getFistLimitData = true
                getData()
            }
        } )

        listView.setAdapter(adapter)
        val emptyView = View.inflate(activity, R.layout.select_give_empty, null)
        // Only types 1 and 2 replace the empty view's text; type 0 keeps the layout's own text.
        when(type) {
            1 -> {
                val tv = emptyView.findViewById<TextView>(R.id.tv)
                tv.text = R.string.UserInfo_NotFollowTip.toText()
            }
            2 -> {
                val tv = emptyView.findViewById<TextView>(R.id.tv)
                tv.text = R.string.UserInfo_NoFansTip.toText()
            }
        }
        adapter.emptyView = emptyView
        listView.setTopRefresh(true)
    }

    private fun getData() {
        when(type) {
            0 -> getTalkedListData()
            1, 2 -> getFansOrFollow()
        }
    }

    /**
     * 获取曾经和我聊过天的人
     */
    private fun getTalkedListData() {
        // onResult handles success and failure alike. Only the recents list is checked, so a
        // failed query gives an empty result rather than an error.
        NIMClient.getService(MsgService::class.java).queryRecentContacts().setCallback(object :
            RequestCallbackWrapper<List<RecentContact>>() {
            @SuppressLint("CheckResult")
            override fun onResult(code: Int, recents: List<RecentContact>?, e: Throwable?) {
                if (recents.isNullOrEmpty()) {
                    handlerResult(arrayListOf())
                    netComplete()
                    return
                }
                val contactIds = arrayListOf<String>()
                recents.forEach { contactIds.add(it.contactId) }
                val userService = NIMClient.getService(UserService::class.java)
                userService.fetchUserInfo(contactIds).setCallback(object: RequestCallback<List<NimUserInfo>> {
                    override fun onSuccess(p0: List<NimUserInfo>?) {
                        val list = ArrayList<GiveVipItem>(p0.nullSize())
                        val gson = Gson()
                        p0?.forEach {
                            // Drops the "no-reply" account and users without extension JSON,
                            // because the VIP flag is read from that JSON. A user whose extension
                            // parses to null is also skipped.
                            if(!TextUtils.equals(it.account, "no-reply") && it.extension != null) {
                                val item = GiveVipItem()
                                //使用云信头像、昵称
                                item.avatar = it.avatar
                                item.id = it.account
                                item.nick = it.name
                                val user = gson.fromJson(it.extension, UserInfoEx::class.java) ?: return@forEach
                                item.vip = user.isVip
                                list.add(item)
                            }
                        }
                        handlerResult(list)
                        netComplete()
                    }

                    // Failure and exception both report an empty result, so load-more still ends
                    // and a refresh still stops.
                    override fun onFailed(p0: Int) {
                        handlerResult(arrayListOf())
                        netComplete()
                    }

                    override fun onException(p0: Throwable?) {
                        handlerResult(arrayListOf())
                        netComplete()
                    }

                })

            }
        })
    }

    /**
     * 获取关注/粉丝
     */
    @SuppressLint("CheckResult")
    private fun getFansOrFollow() {
        // The first argument is 0 for type 1 and 1 for type 2. The offset is 0 on refresh and
        // otherwise the number of items loaded; for example, with 30 loaded the request asks for
        // 30 more from offset 30.
        getIPost().getFollowList(if(type == 1)0 else 1,
            if(getFistLimitData) 0 else dataList.size, limit)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe (object : NetResult<List<Follow2Bean>>(this) {
                override fun onSuccess(t: List<Follow2Bean>) {
                    handlerResult(followCastGiveItem(t.filterNotNull()))
                }

                // netComplete runs here, after onSuccess has appended the page.
                override fun onComplete() {
                    super.onComplete()
                    netComplete()
                }
            } )

    }

    /**
     * Appends the items rather than replacing the list. A short page marks the end: with a limit
     * of 30, a page of 12 calls loadMoreEnd(true), while a full page of 30 keeps load-more open.
     * Subclasses may override this.
     */
    open fun handlerResult(result: ArrayList<GiveVipItem>) {
        adapter.addData(result)
        if(result.size < limit) {
            adapter.loadMoreEnd(true)
        } else {
            adapter.loadMoreComplete()
        }
    }

    /**
     * Does nothing unless a pull-down refresh started the request. In that case it clears the flag
     * and calls setTopRefresh(false).
     */
    fun netComplete() {
        if(getFistLimitData) {
            getFistLimitData = false
            listView.setTopRefresh(false)
        }
    }

    /**
     * Maps each follow entry to one item. A missing photo leaves the avatar null, and an empty
     * input returns an empty list.
     */
    private fun followCastGiveItem(t: List<Follow2Bean>): ArrayList<GiveVipItem> {
        val list = arrayListOf<GiveVipItem>()
        if(t.isNotEmpty()) {
            t.forEach {
                val item = GiveVipItem()
                item.avatar = it.photo?.small_url
                item.id = it.id
                item.nick = it.name
                item.vip = it.vip
                list.add(item)
            }
        }
        return list
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
