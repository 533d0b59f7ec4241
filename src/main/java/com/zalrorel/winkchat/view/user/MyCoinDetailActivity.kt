/*
 * Shows a paged list of gold-coin records for one calendar month and lets the user pick another
 * month. setDate stores the range as epoch seconds in startDate and endDate, so it must run before
 * the first getData. getData sends that range with offsetId and limit, then clears the shared list
 * when the offset is "0" or appends to it otherwise. Pull-down resets the offset to "0", and
 * pull-up sets it to the last record's id. A sequence counter drops any response that a newer
 * request has superseded.
 */
package com.zalrorel.winkchat.view.user

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.bigkoo.pickerview.TimePickerView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.databinding.ActivityCoindetailListBinding
import com.zalrorel.winkchat.listener.Presenter
import com.zalrorel.winkchat.model.beans.GoldCoinInfoBean
import com.zalrorel.winkchat.model.http.checkAndGet
import com.zalrorel.winkchat.model.http.getIPost
import com.zalrorel.winkchat.utils.DateUtils
import com.zalrorel.winkchat.utils.extend.addAllNotNull
import com.zalrorel.winkchat.utils.main
import com.zalrorel.winkchat.view.BaseBindActivity
import com.zalrorel.winkchat.view.adapter.MyCoinAdapter
import com.lt.ltviewsx.lt_listener.OnUpAndDownListener
import com.lt.ltviewsx.lt_recyclerview.LTRecyclerView
import com.lt.ltviewsx.lt_recyclerview.LtRecyclerViewManager
import java.util.ArrayList
import java.util.Calendar
import java.util.Date

class MyCoinDetailActivity : BaseBindActivity<ActivityCoindetailListBinding>(), Presenter {
    companion object {
        /**
         * Page size. A response with exactly this many items keeps bottom refresh on, and a
         * shorter one turns it off.
         */
        const val limit = 30
    }

    /**
     * Start of the selected month in epoch seconds. endDate holds the chosen instant in seconds,
     * and both are narrowed with toInt when sent.
     */
    private var startDate: Long = 0
    private var endDate: Long = 0
    private var tvDate: TextView? = null
    private var rv: LTRecyclerView? = null
    private val list: ArrayList<GoldCoinInfoBean> = arrayListOf()
    /**
     * Paging cursor. "0" means the first page and makes getData clear the list before adding.
     */
    private var offsetId = "0"
    /**
     * Raised on each getData call. A response whose captured value no longer matches is ignored,
     * so a slow older page cannot overwrite a newer month's results.
     */
    private var requestSeq = 0

    override fun monCreate(savedInstanceState: Bundle?) {
        super.monCreate(savedInstanceState)
        mBinding?.msgTitleLayout?.presenter = this
        initView()
        initData()
    }

    private fun initView() {
        rv = findViewById(R.id.rv)
        tvDate = findViewById(R.id.tvDate)
        tvDate?.text = DateUtils.date2yyyyMM(System.currentTimeMillis())
        mBinding?.msgTitleLayout?.title?.setText(R.string.Coin_Detail)
        mBinding?.msgTitleLayout?.rightContent?.visibility = View.GONE
        // The adapter shares the same list instance that getData clears and fills, so changes
        // appear only after notifyDataSetChanged.
        rv?.adapter = MyCoinAdapter(this, list, 1, LtRecyclerViewManager.getDefaultBottomRefreshView())

        rv?.setOnUpAndDownListener(object : OnUpAndDownListener {
            override fun up() {
                // With no records there is no last id to page from.
                if (list.size == 0) {
                    return
                }
                // The next page is keyed by the id of the last loaded record, not by a page
                // number.
                offsetId = list[list.size - 1].id.toString() + ""
                getData()
            }

            override fun down() {
                this@MyCoinDetailActivity.offsetId = "0"
                getData()
            }

        })
        findViewById<View>(R.id.navi_back).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                finish()
            }
        })
    }

    private fun initData() {
        setDate(System.currentTimeMillis())
        getData()
    }

    /**
     * Example: a currTime of 15 March at 14:30 gives startDate as 1 March 00:00:00 local time in
     * seconds, and endDate as 15 March 14:30 in seconds.
     */
    private fun setDate(currTime: Long) {
        val instance = Calendar.getInstance()
        instance.timeInMillis = currTime
        instance.set(Calendar.DAY_OF_MONTH, 1)
        instance.set(Calendar.HOUR_OF_DAY, 0)
        instance.set(Calendar.MINUTE, 0)
        instance.set(Calendar.SECOND, 0)
        instance.set(Calendar.MILLISECOND, 0)
        startDate = instance.timeInMillis / 1000L
        endDate = currTime / 1000L
        tvDate?.text = DateUtils.date2yyyyMM(currTime)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.llDate -> {
                DateUtils.showSelectDate(
                    this,
                    false,
                    System.currentTimeMillis(),
                    System.currentTimeMillis(),
                    object : TimePickerView.OnTimeSelectListener {
                        override fun onTimeSelect(date: Date, v: View?) {
                            // Moves the picked date forward by getMonthNumber's value counted in
                            // days, minus one second. If the picker gives the 1st at 00:00 and
                            // that value is 31, endDate becomes the 31st at 23:59:59.
                            setDate(date.time + DateUtils.getMonthNumber(DateUtils.date2yyyyMM(date.time)) * 24L * 60L * 60L * 1000L - 1000L)
                            offsetId = "0"
                            getData()
                        }
                    })
            }
            R.id.navi_back -> finish()
        }
    }

    private fun getData() = main(this) {
        val seq = ++requestSeq
        // The offset is captured before the suspending call, because pull actions can change
        // offsetId while the request is pending.
        val requestOffset = offsetId
        val result =
            getIPost().getDetailOfGoldCoins(0, startDate.toInt(), endDate.toInt(), requestOffset.toInt(), limit).checkAndGet()
        if (seq != requestSeq) return@main

        val data = result.items
        rv?.isTopRefresh = false
        // The captured offset, not the current field, decides whether this response replaces the
        // list or appends to it.
        if ("0" == requestOffset) {
            list.clear()
        }
        rv?.isBottomRefresh = data.size == limit
        list.addAllNotNull(data)
        rv?.notifyDataSetChanged()
    }

    override fun getLayoutId() = R.layout.activity_coindetail_list
}
