/*
 * Lists the user's coupons page by page, with an empty-state view and load-more at the bottom.
 * pageNum starts at 0 and is raised before each load-more request. getData fetches on the io
 * scheduler and passes the response to initAdapter on the main thread, which appends items and
 * decides whether more pages remain. On failure pageNum is lowered again, so the next load-more
 * asks for the same page. Subscriptions are registered under Tag and cleared in monDestroy.
 */
package com.zalrorel.winkchat.view.user

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.bus.DisposableManager
import com.zalrorel.winkchat.model.beans.BaseBean
import com.zalrorel.winkchat.model.beans.CouponBean
import com.zalrorel.winkchat.model.http.getIPost
import com.zalrorel.winkchat.utils.ItemDividerLinearLayout
import com.zalrorel.winkchat.utils.LanguageManager
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.toColor
import com.zalrorel.winkchat.utils.extend.toDimen
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.BaseActivity
import com.zalrorel.winkchat.view.adapter.BaseQuickAdapter2
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.text.SimpleDateFormat
import java.util.Date

class MyCouponActivity : BaseActivity() {

    /**
     * Key under which this screen's subscriptions are kept in DisposableManager. monDestroy clears
     * them by this key.
     */
    private var Tag: String = javaClass.name

    private var adapter: CouponAdapter? = null
    /**
     * Both pageSize and pageNum go to myCoupon. A page shorter than pageSize is treated as the
     * last one.
     */
    private var pageSize = 10
    private var pageNum = 0

    override fun monCreate(savedInstanceState: Bundle?) {
        super.monCreate(savedInstanceState)
        findViewById<TextView>(R.id.title).text = getString(R.string.RedPacket_MyCoupons)
        // Back button that ignores repeated taps
        findViewById<ImageView>(R.id.navi_back).setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                // A null view is reported, but finish still runs.
                if (v == null) {
                    uploadNullPointerException()
                }
                finish()
            }
        })

        // Inflated without a parent and handed to the adapter as its empty view.
        val emptyView = LayoutInflater.from(this).inflate(R.layout.normal_list_empty_view, null)
        emptyView.findViewById<ImageView>(R.id.empty_img).setImageResource(R.mipmap.empty_my_coupon)
        emptyView.findViewById<TextView>(R.id.empty_alert).setText(R.string.RedPacket_YouNoCoupon)

        findViewById<RecyclerView>(R.id.rc).layoutManager = LinearLayoutManager(this)
        // A transparent divider of dp10 acts only as spacing between coupon cards.
        findViewById<RecyclerView>(R.id.rc).addItemDecoration(
            ItemDividerLinearLayout(
                R.color.transparent.toColor(),
                R.dimen.dp10.toDimen().toInt()
            )
        )

        adapter = CouponAdapter()
        adapter!!.setEmptyView(emptyView)
        findViewById<RecyclerView>(R.id.rc).adapter = adapter
        // pageNum is raised before the request. The not-OK branch of initAdapter and onError both
        // lower it again.
        adapter?.setOnLoadMoreListener(BaseQuickAdapter.RequestLoadMoreListener {
            pageNum++
            getData()
        }, findViewById<RecyclerView>(R.id.rc))

        getData()
    }

    private fun initAdapter(result: BaseBean<List<CouponBean>>) {

        // A response that is not OK adds nothing; on a later page the load-more is marked failed.
        if (!result.isOk()) {
            if (pageNum > 0) {
                pageNum--
                adapter?.loadMoreFail()
            }
            return
        }

        // Null entries are dropped. A null result list adds nothing and leaves the load-more state
        // unchanged.
        val couponList = result.result?.filterNotNull()


        couponList?.apply {
            adapter?.addData(this)

            // Example with pageSize 10: if page 0 returns 7 items, load-more is disabled entirely.
            // If a later page returns 7, load-more ends through loadMoreEnd(true). If it returns
            // 10, loadMoreComplete allows another request.
            if (pageNum == 0) {
                if (this.size < pageSize) {
                    adapter?.setEnableLoadMore(false)
                }
            } else {
                if (this.size < pageSize) {
                    adapter?.loadMoreEnd(true)
                } else {
                    adapter?.loadMoreComplete()
                }
            }
        }
    }

    private fun getData() {
        getIPost().myCoupon(pageNum, pageSize)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<BaseBean<List<CouponBean>>> {
                override fun onNext(t: BaseBean<List<CouponBean>>) {
                    initAdapter(t)
                }

                override fun onSubscribe(d: Disposable) {
                    // Registering here lets monDestroy dispose a request that is still running.
                    DisposableManager.getInstance().add(Tag, d)
                }

                override fun onError(e: Throwable) {
                    e.printStackTrace()
                    // Applies the same rollback as a not-OK response. An error on the first page
                    // changes no paging state.
                    if (pageNum > 0) {
                        pageNum--
                        adapter?.loadMoreFail()
                    }
                }

                override fun onComplete() {

                }

            })
    }

    override fun monDestroy() {
        DisposableManager.getInstance().clear(Tag)
        super.monDestroy()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_my_coupon
    }

    private inner class CouponAdapter(list: MutableList<CouponBean> = mutableListOf<CouponBean>()) :
        BaseQuickAdapter2<CouponBean, BaseViewHolder>(R.layout.item_my_coupon, list) {

        /**
         * Date-only pattern, using the default locale and time zone.
         */
        private var format = SimpleDateFormat("yyyy-MM-dd")

        override fun convert2(helper: BaseViewHolder, item: CouponBean) {

            // 0 means the coupon never expires. Any other value is epoch seconds, so it is
            // multiplied by 1000 for Date: for example, 1700000000 becomes 1700000000000 ms.
            if (item.expired_at == 0L) {
                helper.setText(R.id.tv_time, getString(R.string.Mall_EffectForever))
            } else {
                val format = format.format(Date(item.expired_at * 1000))
                val text = String.format(R.string.RedPacket_CouponDate.toText(), format)
                helper.setText(R.id.tv_time, text)
            }
            helper.setText(R.id.tv_num, "${item.coin}")
            val content =
                String.format(
                    R.string.RedPacket_BuyCoinAdd.toText(),
                    item.coin
                )
            helper.setText(R.id.tv_content, content)

            // Status 0 shows the normal card with no stamp. Status 2 shows the grey card with a
            // stamp image that depends on whether the language is English.
            if (item.status == 0) {
                helper.setVisible(R.id.iv_disable, false)
                helper.setBackgroundRes(R.id.ll_item, R.mipmap.img_yhq)
                helper.setTextColor(R.id.tv, Color.parseColor("#333333"))
            } else if (item.status == 2) {
                helper.setVisible(R.id.iv_disable, true)
                helper.setBackgroundRes(R.id.ll_item, R.mipmap.img_yhq_h)
                if (LanguageManager.isEnglish()){
                    helper.setImageResource(R.id.iv_disable, R.mipmap.img_ygq_en)
                }else{
                    helper.setImageResource(R.id.iv_disable, R.mipmap.img_ygq_zh)
                }
                helper.setTextColor(R.id.tv, Color.parseColor("#333333"))
            }
        }

    }
}
