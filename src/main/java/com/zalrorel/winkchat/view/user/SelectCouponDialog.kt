/*
 * Shows a bottom dialog listing the user's unused coupons, loaded page by page, where the user
 * picks one coupon or chooses to use none, and passes that choice to a callback. show builds the
 * dialog and requests page 0 through getData, whose response goes to initAdapter. initAdapter
 * creates the adapter on page 0 and appends later pages, and the adapter's load-more listener
 * raises pageNum and calls getData again. Requests are registered under Tag and cleared when the
 * dialog is dismissed. The selection lives in iv_not_use.isSelected and adapter.selectedPos, and
 * the click handlers keep the two exclusive.
 */
package com.zalrorel.winkchat.view.user

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.bus.DisposableManager
import com.zalrorel.winkchat.listener.InitView
import com.zalrorel.winkchat.model.beans.BaseBean
import com.zalrorel.winkchat.model.beans.CouponBean
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.utils.DialogUtil
import com.zalrorel.winkchat.utils.DialogUtilKt
import com.zalrorel.winkchat.utils.ItemDividerLinearLayout
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.showToast
import com.zalrorel.winkchat.utils.extend.toColor
import com.zalrorel.winkchat.utils.extend.toDimen
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.adapter.BaseQuickAdapter2

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.text.SimpleDateFormat
import java.util.Date

class SelectCouponDialog() {
    var dialog: Dialog? = null
    var rc: RecyclerView? = null
    var iv_not_use: ImageView? = null
    /**
     * Zero-based page index passed straight to myCoupon, and page 0 is the case that builds a new
     * adapter rather than appending.
     */
    private var pageNum = 0
    /**
     * A page that returns fewer raw results than this is treated as the last page.
     */
    private var pageSize = 10
    /**
     * Key under which this dialog's subscriptions are added to and cleared from DisposableManager.
     */
    private var Tag = javaClass.name

    /**
     * The callback receives the chosen coupon, or null when the user confirms with "not use"
     * selected.
     */
    fun show(context: Activity, select: (CouponBean?) -> Unit) {
        dialog = DialogUtil.showBottomDialog(
            context,
            R.layout.dialog_select_coupon,
            object : InitView {
                override fun initView(view: View) {
                    val iv_close = view.findViewById<ImageView>(R.id.iv_close)
                    iv_close.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
                        override fun onPreventClick(v: View?) {
                            if (v == null) {
                                uploadNullPointerException()
                            }
                            // Clearing the reference after dismissing means a later click finds no
                            // dialog to dismiss again.
                            dialog?.let { DialogUtilKt.tryDismiss(it) }
                            dialog = null
                        }
                    })

                    rc = view.findViewById(R.id.rc)
                    rc?.layoutManager = LinearLayoutManager(context)
                    rc?.addItemDecoration(
                        ItemDividerLinearLayout(
                            R.color.transparent.toColor(),
                            R.dimen.dp10.toDimen().toInt()
                        )
                    )
                    // The response arrives later on the main thread, so rc already has its layout
                    // manager and the click fields are set by the time initAdapter runs.
                    getData()

                    iv_not_use = view.findViewById(R.id.iv_not_use)
                    val tv1 = view.findViewById<TextView>(R.id.tv1)

                    /* 选定 */
                    val tv_ok = view.findViewById<View>(R.id.tv_ok)
                    tv_ok.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
                        override fun onPreventClick(v: View?) {
                            if (v == null) {
                                uploadNullPointerException()
                            }
                            // With neither "not use" nor a coupon chosen, a toast is shown and the
                            // dialog stays open.
                            if (!iv_not_use!!.isSelected) {
                                if (adapter?.selectedPos == -1) {
                                    context.getString(R.string.Coupon_SelectCouponPlease).showToast()
                                    return
                                }
                            }

                            var select_value: CouponBean? = null

                            // Picking an item clears iv_not_use and choosing "not use" resets
                            // selectedPos to -1, so past the check above this branch means "not
                            // use" and the other means a picked index, e.g. selectedPos 2 returns
                            // data[2].
                            if (adapter?.selectedPos == -1 && iv_not_use?.isSelected == true) {
                                select_value = null
                            } else {
                                val data = adapter?.data
                                select_value = if (adapter == null || data == null) null else data[adapter!!.selectedPos]
                            }

                            select(select_value)
                            dialog?.let { DialogUtilKt.tryDismiss(it) }
                            dialog = null
                        }
                    })

                    iv_not_use?.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
                        override fun onPreventClick(v: View?) {
                            if (v == null) {
                                uploadNullPointerException()
                            }
                            // Selecting "not use" also deselects every coupon row.
                            iv_not_use?.isSelected = true
                            adapter?.setSelectedPosition(-1)
                        }
                    })

                    // Behaves exactly like a click on iv_not_use.
                    tv1?.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
                        override fun onPreventClick(v: View?) {
                            if (v == null) {
                                uploadNullPointerException()
                            }
                            iv_not_use?.isSelected = true
                            adapter?.setSelectedPosition(-1)
                        }
                    })
                }
            }) as Dialog?

        dialog?.setCancelable(false)
        /* Dialog销毁时机 */
        dialog?.setOnDismissListener { DisposableManager.getInstance()?.clear(Tag) }
        dialog?.show()
    }

    var adapter: CouponAdapter? = null

    /**
     * Only a load-more page is rolled back, so a retry asks for the same page again; a failed page
     * 0 leaves no adapter and the list stays empty.
     */
    private fun failLoadMore() {
        if (pageNum > 0) {
            pageNum -= 1
            adapter?.loadMoreFail()
        }
    }

    private fun initAdapter(list: BaseBean<List<CouponBean>>) {

        if (!list.isOk) {
            failLoadMore()
            return
        }
        // A missing result list ends the load, and on a later page marks the load-more as failed.
        val results = list.result?.filterNotNull() ?: run {
            failLoadMore()
            return
        }
        // Only coupons with status 0 are shown, but the page-size checks below use the unfiltered
        // count. If 10 results come back and 3 have another status, 7 are shown and load-more
        // stays enabled.
        val results1: ArrayList<CouponBean> = ArrayList<CouponBean>()
        for (result in results) {
            if (result.status == 0) {
                results1.add(result)
            }
        }

        if (pageNum == 0) {
            adapter = CouponAdapter(results1)
            adapter?.setOnLoadMoreListener(object :
                BaseQuickAdapter.RequestLoadMoreListener {
                override fun onLoadMoreRequested() {
                    // The page number is raised before the request and lowered again by
                    // failLoadMore or onError if the request fails.
                    pageNum += 1
                    getData()
                }
            }, rc)

            /* 判断是否还有更多数据 */
            if (results.size < pageSize) {
                // For example, 4 results on page 0 are under the 10-item page size, so load-more
                // is turned off at once.
                adapter?.setEnableLoadMore(false)
            }

            /* RecyclerView的item点击 */
            adapter?.setOnItemClickListener { adapter, view, i ->
                iv_not_use?.isSelected = false
                // The lambda's own adapter parameter shadows the field, hence the explicit this.
                this.adapter?.setSelectedPosition(i)
            }

            rc?.adapter = adapter
        } else {
            // On the last page, loadMoreEnd with true hides the end-of-list footer instead of
            // showing it.
            adapter?.addData(results1)
            if (results.size < pageSize) {
                adapter?.loadMoreEnd(true)
            } else {
                adapter?.loadMoreComplete()
            }
        }
    }

    inner class CouponAdapter(list: List<CouponBean>) :
        BaseQuickAdapter2<CouponBean, BaseViewHolder>(R.layout.item_dialog_coupon, list) {
        @SuppressLint("SimpleDateFormat")
        private val format = SimpleDateFormat("yyyy-MM-dd")
        /**
         * -1 means no coupon row is selected.
         */
        var selectedPos = -1

        override fun convert2(helper: BaseViewHolder, item: CouponBean) {
            // expired_at is in seconds and is scaled to milliseconds for Date, then formatted in
            // the device's default time zone.
            val datestr = format.format(Date(item.expired_at * 1000L))

            helper.setText(
                com.cuechat.voice.group.R.id.tv_time, String.format(R.string.RedPacket_CouponDate.toText(), datestr)
            )
            helper.setText(com.cuechat.voice.group.R.id.tv_num, item.coin.toString())
            helper.setText(
                com.cuechat.voice.group.R.id.tv_content,
                String.format(R.string.RedPacket_BuyCoinAdd.toText(), item.coin)
            )

            val iv_use = helper.getView<ImageView>(R.id.iv_use)
            // item.isSelected is kept in step with selectedPos by setSelectedPosition.
            iv_use.isSelected = item.isSelected

            /* 未使用的优惠券设置背景 */
            if (item.status == 0) {
                helper.setBackgroundRes(R.id.ll_item, R.mipmap.img_yhq)
            }
        }

        /**
         * Rewrites the flag on every loaded item so at most one is selected, and -1 clears them
         * all. It then redraws the whole list.
         */
        fun setSelectedPosition(selectedPos: Int) {
            this.selectedPos = selectedPos

            val size = data.size
            for (i in 0 until size) {
                val item = data[i]
                item.isSelected = selectedPos == i
            }
            notifyDataSetChanged()
        }
    }

    /**
     * Requests the page in pageNum on an IO thread and handles the result on the main thread.
     */
    internal fun getData() {
        iPost.myCoupon(pageNum, pageSize)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<BaseBean<List<CouponBean>>> {
                override fun onSubscribe(d: Disposable) {
                    // Registering under Tag lets the dismiss listener cancel a request still in
                    // flight.
                    DisposableManager.getInstance()?.add(Tag, d)
                }

                override fun onNext(t: BaseBean<List<CouponBean>>) {
                    initAdapter(t)
                }

                override fun onError(e: Throwable) {
                    e.printStackTrace()
                    // Same rollback as failLoadMore, so a failed load-more can be retried for the
                    // same page.
                    if (pageNum > 0) {
                        pageNum -= 1
                        adapter?.loadMoreFail()
                    }
                }

                override fun onComplete() {
                }
            })
    }
}
