/*
 * Shows a paged list of coin-exchange records for the current month. monCreate runs initView
 * before the first request, because initView calls setDate and the request needs startDate and
 * endDate. A pull-down resets offsetId to "0" and reloads. A pull-up sends the id of the last
 * loaded item as offsetId to fetch the next page. Each response clears the shared list only when
 * offsetId is "0", appends the page, and enables loading more only when the page came back full.
 */
package com.zalrorel.winkchat.view.user

import android.os.Bundle
import android.util.TypedValue
import android.view.View

import androidx.core.content.ContextCompat

import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.beans.GoldCoinInfoBean
import com.zalrorel.winkchat.model.http.checkAndGet
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.utils.main
import com.zalrorel.winkchat.utils.extend.addAllNotNull
import com.zalrorel.winkchat.utils.extend.getActivity
import com.zalrorel.winkchat.view.BaseActivity
import com.zalrorel.winkchat.view.adapter.ConvertHistoryAdapter
import com.lt.ltviewsx.lt_listener.OnUpAndDownListener

import kotlinx.android.synthetic.main.activity_conver_coin_history.*

import java.util.ArrayList
import java.util.Calendar

class ConvertCoinHistoryActivity : BaseActivity(), OnUpAndDownListener {

    /**
     * Epoch seconds, set only by setDate during initView; down() does not change them, so the
     * range end stays at the moment the screen opened.
     */
    private var startDate: Long = 0
    private var endDate: Long = 0

    /**
     * The same instance is handed to ConvertHistoryAdapter, so it is changed in place and never
     * replaced.
     */
    var list = ArrayList<GoldCoinInfoBean>()

    /**
     * "0" marks a request for the first page; any other value is the id of the last item already
     * shown.
     */
    private var offsetId: String = "0"

    val limit = 20

    override fun getLayoutId(): Int
        = R.layout.activity_conver_coin_history

    override fun monCreate(savedInstanceState: Bundle?) {
        super.monCreate(savedInstanceState)
        initView()
        getConvertHistory()
    }

    private fun getConvertHistory() {
        main {
            val items = iPost.getDetailsOfGoldCoins(19, startDate, endDate, offsetId, limit).checkAndGet()
            ltConvertHistoryList.setTopRefresh(false)
            if ("0" == offsetId) {
                list.clear()
            }
            // A full page (20 of 20) keeps bottom refresh enabled; a short page (e.g. 7) turns it
            // off, because no more records are expected.
            ltConvertHistoryList.setBottomRefresh(items.size == limit)
            list.addAllNotNull(items)
            ltConvertHistoryList.notifyDataSetChanged()
        }
    }

    private fun initView() {
        tvTitle.text = getString(R.string.Balance_ExchangeRecord)
        ltConvertHistoryList.run {
            setTopRefresh(false)
            adapter = ConvertHistoryAdapter(list)
            setOnUpAndDownListener(this@ConvertCoinHistoryActivity)
        }
        tvEmptyText.run {
            visibility = View.VISIBLE
            text = context.getString(R.string.Balance_NoExchangeRecord)
            setTextColor(ContextCompat.getColor(getActivity(), R.color.color_999))
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        }
        setDate(System.currentTimeMillis())
    }

    override fun up() {
        // With nothing loaded there is no last id to page from, so the pull-up is ignored.
        if (list.size == 0) return
        val key = list[list.size - 1]
        offsetId = key.id.toString()
        getConvertHistory()
    }

    override fun down() {

        offsetId = "0"
        getConvertHistory()
    }

    // Range from the start of the current month up to now, in seconds
    private fun setDate(currTime: Long) {
        val cal = Calendar.getInstance()
        cal.timeInMillis = currTime
        // For a currTime in the middle of a month at 14:30, these steps give the 1st of that month
        // at 00:00:00.000 local time.
        cal.set(Calendar.DAY_OF_MONTH, 1)
        cal.set(Calendar.HOUR_OF_DAY, 0)
        cal.set(Calendar.MINUTE, 0)
        cal.set(Calendar.SECOND, 0)
        cal.set(Calendar.MILLISECOND, 0)

        startDate = cal.timeInMillis / 1000
        endDate = currTime / 1000
    }
}
