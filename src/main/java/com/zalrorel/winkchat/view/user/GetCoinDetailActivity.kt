/*
 * Shows paged transaction records for one of three currencies picked by the "key_type" extra:
 * TYPE_DIAMOND, TYPE_COIN, or any other value, which is handled as beans. A date range in epoch
 * seconds, defaulting to the start of the current month up to now, can be changed through
 * SelectDateActivity. For diamonds, a filter dialog also sets a record type. Each change resets
 * offsetId to 0 and calls getData, which picks the endpoint by type, drops responses overtaken by
 * a newer request, shows income and expense totals, and replaces or extends the shared list. A
 * pull-up requests the next page after the last item's id.
 */
package com.zalrorel.winkchat.view.user

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.listener.InitView
import com.zalrorel.winkchat.model.beans.DiamondBillFilterItemBean
import com.zalrorel.winkchat.model.beans.GoldCoinInfoBean
import com.zalrorel.winkchat.model.http.checkAndGet
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.utils.DateUtils
import com.zalrorel.winkchat.utils.DialogUtil
import com.zalrorel.winkchat.utils.DialogUtilKt.tryDismiss
import com.zalrorel.winkchat.utils.main
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.addAllNotNull
import com.zalrorel.winkchat.utils.extend.jumpForResult2
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.BaseActivity
import com.zalrorel.winkchat.view.adapter.MyCoinAdapter
import com.lt.ltviewsx.lt_listener.OnUpAndDownListener
import com.lt.ltviewsx.lt_recyclerview.LtRecyclerViewManager
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter
import com.zhy.view.flowlayout.TagFlowLayout
import kotlinx.android.synthetic.main.activity_getcoindetail_list.*
import java.util.Calendar
import java.util.Date

/**
 * Same text as the literal read by the type property below.
 */
const val KEY_TYPE = "key_type"

const val TYPE_DIAMOND = 0 //type 钻石
const val TYPE_COIN = 1   //type 金币
const val TYPE_BEAN = 2   //type 樱桃（豆）

/**
 * A page that returns exactly this many items turns on bottom refresh for the next page.
 */
const val DATA_LIMIT = 20 //一页显示的数据条数

/**
 * 金币流水和钻石流水
 */
class GetCoinDetailActivity : BaseActivity() {

    /**
     * Shared with MyCoinAdapter and changed in place, followed by notifyDataSetChanged.
     */
    private val list = ArrayList<GoldCoinInfoBean>()
    /**
     * Position of the selected filter tag, or -1 when none is selected; it is reapplied each time
     * the filter dialog reopens.
     */
    private var filterIndex: Int = -1
    /**
     * Sent to SelectDateActivity and replaced by its result; a missing result extra gives -1,
     * which follows the month path.
     */
    var dateModel = DATE_MODEL_MONTH
    /**
     * Fetched once when the filter button is first pressed, and again only while it is still null
     * or empty.
     */
    private var filterList: List<DiamondBillFilterItemBean>? = null
    var dialog: Dialog? = null

    private var startDate: Long = 0
    private var endDate: Long = 0
    /**
     * 0 requests the first page; any other value is the id of the last shown item.
     */
    private var offsetId = 0
    /**
     * Incremented by each getData, so a response can tell whether a newer request was started
     * after it.
     */
    private var requestSeq = 0

    override fun getLayoutId() = R.layout.activity_getcoindetail_list
    /**
     * A missing extra gives 0, which is TYPE_DIAMOND.
     */
    val type: Int by lazy { intent.getIntExtra("key_type", 0) }
    /**
     * Empty when no tag is chosen; only the diamond request sends it.
     */
    var selectFilterItemType: String = ""
    override fun monCreate(savedInstanceState: Bundle?) {
        super.monCreate(savedInstanceState)
        initView()
        initData()
    }

    private fun initView() {
        val calendar = Calendar.getInstance()
        with(calendar) {
            // endDate is taken before set() moves the calendar, so it holds the current time.
            endDate = timeInMillis / 1000
            set(get(Calendar.YEAR), get(Calendar.MONTH), 1, 0, 0, 0)
            startDate = timeInMillis / 1000
        }
        tvDate.text = DateUtils.date2yyyyMM(startDate)
        tvDate.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                if (v == null) uploadNullPointerException()
                val intent = Intent(this@GetCoinDetailActivity, SelectDateActivity::class.java)
                intent.run {
                    putExtra("date_model", dateModel)
                    // SelectDateActivity takes milliseconds, while the fields hold seconds.
                    putExtra("default_start_date", startDate * 1000)
                    putExtra("default_end_date", endDate * 1000)
                }
                // The range is updated only when a result intent comes back, but offsetId is reset
                // and data reloaded either way.
                jumpForResult2(intent, true) { it ->
                    it?.let {
                        with(it) {
                            dateModel = getIntExtra("date_model", -1)
                            val startMillis = getLongExtra("start_date", 0)
                            startDate = startMillis / 1000
                            // Day mode accepts a range or a single day; any other mode treats the
                            // start as the month to show.
                            if (dateModel == DATE_MODEL_DAY) {
                                endDate = getLongExtra("end_date", 0)
                                endDate /= 1000
                                if (endDate > 0) {
                                    // A reversed pick is swapped, e.g. start 1700 and end 1600
                                    // become start 1600 and end 1700.
                                    if (startDate > endDate) {
                                        val temp1 = startDate
                                        startDate = endDate
                                        endDate = temp1
                                    }
                                    if (startDate > 0) {
                                        tvDate.setText(DateUtils.date2yyyyMMdd(startDate * 1000) + getString(R.string.Diamond_TimeTo) + DateUtils.date2yyyyMMdd(endDate * 1000))
                                    } else {
                                        // With no start, the day of endDate is used: the hour
                                        // becomes 0 for the start and the maximum hour for the
                                        // end, while minutes and seconds stay as given.
                                        val calendar = Calendar.getInstance()
                                        calendar.time = Date(endDate * 1000)
                                        calendar[Calendar.HOUR_OF_DAY] = 0
                                        startDate = calendar.timeInMillis / 1000
                                        calendar[Calendar.HOUR_OF_DAY] = calendar.getActualMaximum(Calendar.HOUR_OF_DAY)
                                        endDate = calendar.timeInMillis / 1000
                                        tvDate.setText(DateUtils.date2yyyyMMdd(endDate * 1000))
                                    }

                                } else {
                                    // Without an end, one day is shown: only the hour is moved to
                                    // the maximum, so a start at 00:00:00 gives an end at
                                    // 23:00:00.
                                    val calendar = Calendar.getInstance()
                                    calendar.time = Date(startMillis)
                                    calendar[Calendar.HOUR_OF_DAY] = calendar.getActualMaximum(Calendar.HOUR_OF_DAY)
                                    endDate = calendar.timeInMillis / 1000
                                    tvDate.setText(DateUtils.date2yyyyMMdd(startMillis))
                                }
                            } else {
                                // Month mode ends on the last day of the start's month at the
                                // start's time of day, e.g. the 30th at 00:00 for a 30-day month
                                // that starts at 00:00 on the 1st.
                                val calendar = Calendar.getInstance()
                                calendar.time = Date(startMillis)
                                calendar[Calendar.DAY_OF_MONTH] = calendar.getActualMaximum(Calendar.DAY_OF_MONTH)
                                endDate = calendar.timeInMillis / 1000
                                tvDate.setText(DateUtils.date2yyyyMM(startMillis))

                            }
                        }
                    }
                    offsetId = 0
                    getData()
                }
            }

        })
        tvDate.text = DateUtils.date2yyyyMM(System.currentTimeMillis())
        coinDetailTitleLayout.findViewById<TextView>(R.id.tvTitle).setText(
            when (type) {
                TYPE_DIAMOND -> R.string.wallet_diamondDetail
                TYPE_COIN -> R.string.Coin_Detail
                else -> R.string.jdmx_jdxq
            }
        )
        coinDetailTitleLayout.findViewById<TextView>(R.id.tvRight).apply {
            // Only the diamond history has the filter button; for the other types tvRight keeps
            // its layout state.
            if (type == TYPE_DIAMOND) {
                visibility = View.VISIBLE
                text = getString(R.string.Dynamic_Filter)
                textSize = 14f
                setTextColor(resources.getColor(R.color.color_000000))
                setCompoundDrawablesWithIntrinsicBounds(null, null, resources.getDrawable(R.mipmap.icon_sx_normal), null)
                setOnClickListener(object : OnPreventRepeatedClickListener(500) {
                    override fun onPreventClick(v: View?) {
                        if (v == null) uploadNullPointerException()
                        this@GetCoinDetailActivity.main {
                            if (filterList.isNullOrEmpty()) {
                                filterList = iPost.getFilterItems().checkAndGet().filterNotNull()
                            }
                            // If the server returns no items, no dialog opens and the button keeps
                            // its normal look.
                            if (filterList == null || filterList.isNullOrEmpty()) return@main
                            // The button stays highlighted while the dialog is open; the dismiss
                            // listener in showFilterDialog sets it back.
                            setTextColor(resources.getColor(R.color.color_00bbff))
                            setCompoundDrawablesWithIntrinsicBounds(
                                null,
                                null,
                                resources.getDrawable(R.mipmap.icon_sx_selected),
                                null
                            )
                            showFilterDialog()
                        }
                    }
                })
            }
        }
        rv?.setAdapter(MyCoinAdapter(this, list, type, LtRecyclerViewManager.getDefaultBottomRefreshView()))
        rv?.setOnUpAndDownListener(object : OnUpAndDownListener {
            // A refresh moves endDate to now but keeps startDate, so the range grows to include
            // new records.
            override fun down() {
                offsetId = 0
                val calendar = Calendar.getInstance()
                with(calendar) {
                    endDate = timeInMillis / 1000
                }
                getData()
            }

            override fun up() {
                if (list.size == 0) return
                // The last item's id becomes the offset for the next page.
                offsetId = list[list.size - 1].id
                getData()
            }
        })
    }

    private fun showFilterDialog() {
        // Reset when the dialog opens, so that confirming the filter reloads from the first page.
        offsetId = 0
        dialog = DialogUtil.showBottomDialog(this, R.layout.dialog_diamond_detail_filter_layout, object : InitView {
            override fun initView(view: View) {
                view.findViewById<TagFlowLayout>(R.id.tflLayout).apply {
                    var adapter = object : TagAdapter<DiamondBillFilterItemBean>(filterList) {
                        override fun getView(parent: FlowLayout?, position: Int, item: DiamondBillFilterItemBean?): View {
                            val v = layoutInflater.inflate(R.layout.filter_item_tag_text, null) as TextView
                            v.text = item?.name
                            return v
                        }

                        override fun unSelected(position: Int, view: View?) {
                            super.unSelected(position, view)
                            filterIndex = -1
                        }

                        override fun onSelected(position: Int, view: View?) {
                            super.onSelected(position, view)
                            filterIndex = position
                        }

                    }
                    // Reapplies the previous choice, so a reopened dialog shows the tag that is
                    // currently in effect.
                    if (filterIndex > -1) adapter.setSelectedList(filterIndex)
                    setAdapter(adapter)
                }
                view.findViewById<TagFlowLayout>(R.id.tflLayout).setOnTagClickListener { view, position, parent ->
                    selectFilterItemType = if (filterIndex == position) (filterList?.get(position)?.typ ?: "") else ""
                    true
                }
                view.findViewById<TextView>(R.id.tvReset)
                    .setOnClickListener(object : OnPreventRepeatedClickListener(500) {
                        override fun onPreventClick(v: View?) {
                            if (v == null) uploadNullPointerException()
                            // Reset clears both the tag and the type, then reloads the unfiltered
                            // first page.
                            dialog?.tryDismiss()
                            selectFilterItemType = ""
                            filterIndex = -1
                            offsetId = 0
                            getData()
                        }
                    })
                view.findViewById<TextView>(R.id.tvCommit)
                    .setOnClickListener(object : OnPreventRepeatedClickListener(500) {
                        override fun onPreventClick(v: View?) {
                            if (v == null) uploadNullPointerException()
                            dialog?.tryDismiss()
                            // Commit reloads with the type chosen by the last tag click; offsetId
                            // was already zeroed when the dialog opened.
                            getData()
                        }
                    })
            }
        })
        // Runs on any dismissal, whether by reset, commit or closing the sheet, and restores the
        // button's normal colour and icon.
        dialog?.setOnDismissListener {
            findViewById<View>(R.id.coinDetailTitleLayout).findViewById<TextView>(R.id.tvRight).apply {
                setTextColor(resources.getColor(R.color.color_000000))
                setCompoundDrawablesWithIntrinsicBounds(null, null, resources.getDrawable(R.mipmap.icon_sx_normal), null)
            }
        }


    }

    private fun getData() {
        main {
            // If the user triggers getData twice, the first request gets seq 3 and the second gets
            // 4. When the first response arrives after the second request has started, 3 no longer
            // equals requestSeq, so that response is dropped.
            val seq = ++requestSeq
            // Captured before the call, so the clearing step below uses the offset this request
            // was sent with, even if offsetId changes while it waits.
            val requestOffset = offsetId
            val detailBean = when (type) {
                TYPE_DIAMOND -> iPost.getDiamondBills(
                    selectFilterItemType,
                    startDate.toInt(), endDate.toInt(), offsetId, DATA_LIMIT
                ).checkAndGet()
                TYPE_COIN ->
                    iPost.getDetailOfGoldCoins(0, startDate.toInt(), endDate.toInt(), offsetId, DATA_LIMIT).checkAndGet()
                else -> iPost.account_beansBills2(
                    0,
                    startDate.toInt(), endDate.toInt(), offsetId, DATA_LIMIT
                ).checkAndGet()
            }
            if (seq != requestSeq) return@main
            val datas = detailBean.items
            // Diamonds and coins format the totals into their own strings; beans join a label and
            // the value with a space.
            if (type != TYPE_BEAN) tvTotalIncome.text = getString(
                if (type == TYPE_COIN) R.string.Diamond_CoinIncome else R.string.Diamond_DiamondIncome,
                detailBean.income
            )
            else tvTotalIncome.text = toText(R.string.jdmx_ydddz) + " " + detailBean.income
            if (type != TYPE_BEAN) tvHaveWithdraw.text = getString(
                if (type == TYPE_COIN) R.string.Diamond_CoinExpend else R.string.Diamond_DiamondExpend,
                detailBean.draw
            )
            else tvHaveWithdraw.text = toText(R.string.jdmx_hfddz) + " " + detailBean.draw
            rv?.isTopRefresh = false
            // Only a first-page response replaces the list; later pages are appended.
            if (requestOffset == 0) list.clear()
            // For example, 20 items keep loading more enabled, while 12 turn it off.
            rv?.isBottomRefresh = datas.size == DATA_LIMIT
            list.addAllNotNull(datas)
            rv?.adapter?.notifyDataSetChanged()
        }
    }

    private fun initData() {

        // The first load uses the current-month range that initView has already set.
        getData()
    }
}
