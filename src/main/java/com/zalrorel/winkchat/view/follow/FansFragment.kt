/*
 * Shows the current user's fans as a paged list under a header that displays the fan count.
 * getData asks getFollowList for a page at an item offset: pulling down reloads from 0, and
 * scrolling up appends from the current list size. The adapter holds the same list instance, so
 * getData changes it in place and then notifies the adapter. The fan count may arrive before the
 * view exists; it is stored and written into the header once the view is created.
 */
package com.zalrorel.winkchat.view.follow

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.beans.Follow2Bean
import com.zalrorel.winkchat.model.http.INetDSL
import com.zalrorel.winkchat.model.http.getIPost
import com.zalrorel.winkchat.model.http.private_start
import com.zalrorel.winkchat.utils.showLoading
import com.zalrorel.winkchat.utils.extend.addAllNotNull
import com.zalrorel.winkchat.utils.extend.inflate
import com.zalrorel.winkchat.utils.extend.nullSize
import com.zalrorel.winkchat.utils.extend.toDimenInt
import com.zalrorel.winkchat.view.fragment.BaseFragment
import com.lt.ltviewsx.lt_listener.OnUpAndDownListener
import com.lt.ltviewsx.lt_recyclerview.BaseLtAdapterOneType
import com.lt.ltviewsx.lt_recyclerview.LtRecyclerViewManager
import kotlinx.android.synthetic.main.layout_lt_recyclerview.*

class FansFragment : BaseFragment(), OnUpAndDownListener {
    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun getLayoutId(): Int = R.layout.layout_lt_recyclerview

    // Page size, also compared against each response to tell whether more pages remain.
    val limit = 20
    // Shared with the adapter; it must be changed in place and never reassigned.
    val list = ArrayList<Follow2Bean>()
    val adapter: BaseLtAdapterOneType<Follow2Bean> = FansAdapter(list, R.layout.item_follow_or_fans, LtRecyclerViewManager.getDefaultBottomRefreshView(), this)

    // Built lazily because it needs an attached activity for its context and dimensions.
    val headView by lazy {
        val view = TextView(activity)
        view.layoutParams = RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT).also {
            it.leftMargin = R.dimen.dp17.toDimenInt()
            it.topMargin = R.dimen.dp16.toDimenInt()
            it.bottomMargin = R.dimen.dp12.toDimenInt()
        }
        view
    }

    override fun monViewCreated(view: View, savedInstanceState: Bundle?) {
        super.monViewCreated(view, savedInstanceState)
        rv
                .setNoItemView(rv.inflate(R.layout.layout_fans_no_item))
                .setOnUpAndDownListener(this)
                .setAdapter(adapter.addHeadView(headView))
        adapter.setHeadsIsItem(false)
        // Shows a count that setFansNum received before the view existed.
        fansNum?.let { setFansNum(it) }
        activity?.showLoading()
        getData(0)
    }

    // Does nothing unless the host is a FollowAndFansActivity.
    internal fun refreshActivity() {
        val activity = activity
        if (activity is FollowAndFansActivity) {
            activity.refreshThisAndFollow()
        }
    }

    var isFirstResume = true

    fun getData(indexOffset: Int) {
        val iNetDSL = INetDSL<List<Follow2Bean>>()
        iNetDSL.function = getIPost().getFollowList(1, indexOffset, limit)
        iNetDSL.success {
            val activity = activity
            // Drops a response that arrives after the activity is gone or finishing.
            if (activity == null || activity.isFinishing) return@success
            // Offset 0 means a full reload, so the old rows are cleared before the new page is
            // added.
            if (indexOffset == 0)
                list.clear()
            list.addAllNotNull(it)
            adapter.notifyDataSetChanged()
            // More pages are expected only after a full page: 20 items keeps paging on, while 13
            // marks the end.
            rv.setRefresh(false, it.nullSize() == limit)
        }
        iNetDSL.error { _, _ ->
            val activity = activity
            // When the activity is gone this returns true without touching the view; otherwise it
            // stops the top refresh and returns false.
            if (activity == null || activity.isFinishing) return@error true
            rv.setTopRefresh(false)
            return@error false
        }
        iNetDSL.private_start(this)
    }

    override fun initView() {
    }

    override fun up() {
        // The next page starts after the rows already held; with 40 rows loaded, the request uses
        // offset 40.
        getData(list.size)
    }

    override fun down() {
        getData(0)
    }

    // The count last given, shown again once the view is made (it may come before attach).
    private var fansNum: Int? = null

    fun setFansNum(fansNum: Int) {
        this.fansNum = fansNum
        // getString and the lazy header need an attached activity, so calls made while detached
        // only keep the count.
        if (activity == null) return
        headView.text = "${getString(R.string.IM_FansCount)} :$fansNum"
    }
}
