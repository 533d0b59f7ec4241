/*
 * Shows a follow list as a paged RecyclerView topped by a count header. getData fetches pages of
 * limit items into the shared list that FollowAdapter reads: pulling down reloads from offset
 * zero, and pulling up asks for the next page at the current list size. setFollowNum may be called
 * at any time, and its count is kept until the header can show it.
 */
package com.zalrorel.winkchat.view.follow

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.beans.Follow2Bean
import com.zalrorel.winkchat.model.http.INetDSL
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.model.http.private_start
import com.zalrorel.winkchat.utils.showLoading
import com.zalrorel.winkchat.utils.extend.addAllNotNull
import com.zalrorel.winkchat.utils.extend.e
import com.zalrorel.winkchat.utils.extend.inflate
import com.zalrorel.winkchat.utils.extend.nullSize
import com.zalrorel.winkchat.utils.extend.toDimenInt
import com.zalrorel.winkchat.view.fragment.BaseFragment
import com.lt.ltviewsx.lt_listener.OnUpAndDownListener
import com.lt.ltviewsx.lt_recyclerview.BaseLtAdapterOneType
import com.lt.ltviewsx.lt_recyclerview.LtRecyclerViewManager
import kotlinx.android.synthetic.main.layout_lt_recyclerview.*

class FollowFragment : BaseFragment(), OnUpAndDownListener {
    // Page size; a response of exactly this many items is taken to mean more may follow.
    val limit = 20


    val list = ArrayList<Follow2Bean>()

    val adapter: BaseLtAdapterOneType<Follow2Bean> = FollowAdapter(list, R.layout.item_follow_or_fans, LtRecyclerViewManager.defaultBottomRefreshView, this)

    // Built on first use with the activity as its context, so it should first be touched while
    // attached.
    val headView: TextView by lazy {
        val tv = TextView(activity)
        val params = RecyclerView.LayoutParams(
            RecyclerView.LayoutParams.WRAP_CONTENT,
            RecyclerView.LayoutParams.WRAP_CONTENT
        )
        params.leftMargin = R.dimen.dp17.toDimenInt()
        params.topMargin = R.dimen.dp16.toDimenInt()
        params.bottomMargin = R.dimen.dp12.toDimenInt()
        tv.layoutParams = params
        tv
    }

    override fun getLayoutId() = R.layout.layout_lt_recyclerview

    override fun initView() {

    }

    override fun monViewCreated(view: View, savedInstanceState: Bundle?) {
        super.monViewCreated(view, savedInstanceState)

        // The header is added as the adapter is set, and a count that arrived earlier is applied
        // now that the view exists.
        rv.setNoItemView(rv.inflate(R.layout.layout_follow_no_item))
            .setOnUpAndDownListener(this)
            .setAdapter(adapter.addHeadView(headView))
        adapter.isHeadsIsItem = false
        followNum?.let { setFollowNum(it) }

        activity?.showLoading()
        getData(0)
    }

    fun getData(offset: Int) {
        val function = iPost.getFollowList(0, offset, limit)
        INetDSL<List<Follow2Bean>>().apply {
            this.function = function
            success {
                // The check also skips the result when activity is already null.
                if (activity?.isFinishing != false) return@success
                // Offset 0 replaces the rows and any other offset appends; a full page of 20 keeps
                // further loading on, while a page of 7 reports the end.
                if (offset == 0) list.clear()
                list.addAllNotNull(it)
                adapter.notifyDataSetChanged()
                rv.setRefresh(false, it.nullSize() == limit)
            }
            // When the screen is gone this returns true without touching views; otherwise it stops
            // the pull-down indicator and returns false.
            error { _, t ->
                if (activity?.isFinishing != false) true
                else {
                    rv.setTopRefresh(false)
                    false
                }
            }
        }.private_start(this@FollowFragment)
    }

    // The count last given, shown again once the view is made (it may come before attach).
    private var followNum: Int? = null

    fun setFollowNum(num: Int) {
        "FollowFragment.setFollowNum 112 : ${activity}".e()
        followNum = num
        // getString needs an attached fragment, so calls made before attach or after detach only
        // keep the count.
        activity ?: return
        headView.text = "${getString(R.string.IM_AttentionCount)} :$num"
    }

    override fun up() {
        // The next page starts after the rows already held, so 40 loaded rows request offset 40.
        getData(list.size)
    }

    override fun down() {
        getData(0)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
