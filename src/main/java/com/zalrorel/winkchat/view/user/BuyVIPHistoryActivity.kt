/*
 * Shows the user's VIP purchase records as a paged list in an LTRecyclerView. Pulling down reloads
 * from offset 0, and pulling up passes the last record's record_id as the offset so the next page
 * is appended. Each row is bound one of two ways. A gifted purchase (receiver_uid not empty)
 * branches on receive_state, while the buyer's own purchase shows its enable and disable dates. A
 * handler task tagged with the class's simple name rebinds the list every 29 seconds, and onFinish
 * removes that task.
 */
package com.zalrorel.winkchat.view.user

import android.os.Bundle
import android.widget.TextView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.beans.BuyVIPHistoryBean
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.utils.DateUtils
import com.zalrorel.winkchat.utils.HandlerPool
import com.zalrorel.winkchat.utils.ShapeAndSelectUtil
import com.zalrorel.winkchat.utils.extend.addAllNotNull
import com.zalrorel.winkchat.utils.extend.getSplitFirst
import com.zalrorel.winkchat.utils.extend.isEmpty
import com.zalrorel.winkchat.utils.extend.nullSize
import com.zalrorel.winkchat.utils.extend.showToast
import com.zalrorel.winkchat.utils.extend.toColor
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.utils.extend.setShow
import com.zalrorel.winkchat.utils.extend.setViewClick
import com.zalrorel.winkchat.view.BaseActivity
import com.lt.ltviewsx.lt_listener.OnUpAndDownListener
import com.lt.ltviewsx.lt_recyclerview.BaseLtAdapterOneType
import com.lt.ltviewsx.lt_recyclerview.BaseLtViewHolder
import com.lt.ltviewsx.lt_recyclerview.LTRecyclerView
import com.lt.ltviewsx.lt_recyclerview.LtRecyclerViewManager
import com.lt.ltviewsx.lt_recyclerview.ViewFind
import kotlinx.android.synthetic.main.item_buy_vip_history.*

class BuyVIPHistoryActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_lt_recyclerview
    // Backing data shared by the adapter, getData and the resend click handler. The click handler
    // reads it by adapter position, so it must stay in the order shown.
    val list = ArrayList<BuyVIPHistoryBean>()

    override fun monCreate(savedInstanceState: Bundle?) {
        super.monCreate(savedInstanceState)
        findViewById<TextView>(R.id.tvTitle).text = getString(R.string.Charge_Record)
        // The three backgrounds are built once here and shared by every row the adapter binds.
        val giveBack = ShapeAndSelectUtil.createShape(this, "#F3C463-4")
        val f5Back = ShapeAndSelectUtil.createShape(this, "#F5F5F5-10")
        val blueBack = ShapeAndSelectUtil.createShape(this, "1-#1185FF-1-10")
        findViewById<LTRecyclerView>(R.id.rv)
            .setOnUpAndDownListener(object : OnUpAndDownListener {
                override fun up() {
                    val lastData = list.lastOrNull()
                    // When the list is empty this falls back to offset 0, which getData treats as
                    // a refresh and clears the list.
                    if (lastData != null) getData(lastData.record_id) else getData(0L)
                }

                override fun down() {
                    getData(0)
                }
            })
            .setNoItemText(R.string.Block_NoData.toText())
            .setTopRefresh(true)
            .setAdapter(object :
                BaseLtAdapterOneType<BuyVIPHistoryBean>(
                    list,
                    R.layout.item_buy_vip_history,
                    LtRecyclerViewManager.getDefaultBottomRefreshView()
                ) {
                // Every branch sets the visibility of tv1, tvBt1 and tvBt2 explicitly, because
                // recycled views keep whatever the previous row set.
                override fun setData(v: ViewFind, b: BuyVIPHistoryBean, i: Int, h: BaseLtViewHolder) {
                    v.tvName.text = getString(R.string.VIP_VIPDuration, b.days)
                    val isGive = !b.receiver_uid.isEmpty()
                    v.tvIsGive.setShow(isGive)
                    v.tvIsGive.background = giveBack
                    val price = b.price.toString().run {
                        StringBuilder().apply {
                            if (this@run.length == 1) append("00")
                            else if (this@run.length == 2) append("0")
                            append(this@run)
                            insert(length - 3, '.')
                        }
                    }
                    v.tvMoney.text = b.price_str
                    if (isGive) {
                        when (b.receive_state) {
                            1 -> {
                                v.tv1.text = getString(R.string.VIP_SendUnreiceve)
                                v.tv1.setShow(true)
                                v.tvBt1.setShow(false)
                                // receive_expired_at is in seconds, and libTime is the remaining
                                // milliseconds. For example, 60 s left gives 60000.
                                val lastTime = b.receive_expired_at * 1000L
                                val libTime = lastTime - System.currentTimeMillis()
                                // Once the deadline has passed, binding switches the list's top
                                // refresh back on.
                                if (libTime <= 0)
                                    findViewById<LTRecyclerView>(R.id.rv).setTopRefresh(true)
                                v.tv2.text =
                                    getString(R.string.Vip_SomeDayInvalidation, DateUtils.date2sdf_ddHHmm(libTime))

                                v.tvBt2.setShow(true)
                                // isReSend is only set locally by the tvBt2 click handler, so a
                                // resent row greys out its button until the data is reloaded.
                                if (b.isReSend) {
                                    v.tvBt2.setTextColor("#999999".toColor())
                                    v.tvBt2.background = f5Back
                                } else {
                                    v.tvBt2.setTextColor("#1185FF".toColor())
                                    v.tvBt2.background = blueBack
                                }
                            }
                            2 -> {
                                v.tv1.text = getString(R.string.VIP_SendReiceved)
                                v.tv1.setShow(true)
                                v.tvBt1.setShow(false)
                                v.tvBt2.setShow(false)
                                v.tv2.text = getString(
                                    R.string.VIP_ReceiveTime,
                                    DateUtils.date2yyyyMMdd3(b.receive_time * 1000L)
                                )
                            }
                            3 -> {
                                v.tv1.text = getString(R.string.VIP_SendExpired)
                                v.tv1.setShow(true)
                                v.tvBt1.setShow(true)
                                v.tvBt2.setShow(false)
                                v.tvBt1.background = f5Back
                                v.tv2.text = getString(R.string.VIP_LoseEffectDate, getDate(b.vip_disable_time))
                            }
                            else -> {
                                v.tv1.setShow(false)
                                v.tvBt1.setShow(false)
                                v.tvBt2.setShow(false)
                            }
                        }
                        v.tv3.text =
                            getString(R.string.VIP_ReceivedVIP) + ":" + b.receiver_username + "  ID:" +
                                    b.receiver_uid?.getSplitFirst(".")
                    } else {
                        v.tv1.setShow(false)
                        v.tvBt1.setShow(false)
                        v.tvBt2.setShow(false)
                        v.tv2.text = getString(R.string.VIP_TakeEffectDate, getDate(b.vip_enable_time))
                        v.tv3.text = getString(R.string.VIP_LoseEffectDate, getDate(b.vip_disable_time))
                    }
                    v.tv4.text = getString(R.string.VIP_BuyDate, getDate(b.pay_time))
                    v.tv5.text = getPayMode(b.channel.orEmpty())
                    // The guard repeats the display conditions, so only an unreceived gift that
                    // hasn't been resent triggers resendVIP. Repeated taps after the first are
                    // ignored.
                    setViewClick(h, v.tvBt2, true) { position ->
                        val bean = list[position]
                        if (!bean.isReSend && bean.receive_state == 1 && !bean.receiver_uid.isEmpty()) {
                            iPost.resendVIP(bean.record_id).invoke { showToast(getString(R.string.Message_SendSuccess)) }
                            // The flag is set and the list refreshed right away, without waiting
                            // for the response. Only the success toast depends on the callback.
                            bean.isReSend = true
                            notifyDataSetChanged()
                        }
                    }
                }
            })
        // Periodically rebind the rows so the remaining times stay current
        var runnable: Runnable? = null
        runnable = Runnable {
            // Rebinding recomputes libTime from the current clock, which keeps the remaining-time
            // text moving.
            if (!isFinishing) findViewById<LTRecyclerView>(R.id.rv)?.notifyDataSetChanged()
            // Rescheduling stops once the activity is finishing.
            if (!isFinishing) HandlerPool.postDelayed(29 * 1000.toLong(), runnable!!, javaClass.simpleName)

        }
        HandlerPool.postDelayed(29 * 1000.toLong(), runnable, javaClass.simpleName)
    }

    override fun onFinish() {
        super.onFinish()
        // Cancels the pending rebind task posted under this tag.
        HandlerPool.remove(javaClass.simpleName)
    }

    // Requests 10 records starting after offset. An offset of 0 replaces the list instead of
    // appending to it.
    private fun getData(offset: Long) {
        iPost.getBuyRecord(offset, 10).invoke {
            if (offset == 0L) list.clear()
            // Further pages are offered only when a full page of 10 came back. For example, 7
            // records disables bottom refresh.
            findViewById<LTRecyclerView>(R.id.rv).setBottomRefresh(it?.records.nullSize() == 10)
            list.addAllNotNull(it?.records)
            findViewById<LTRecyclerView>(R.id.rv).notifyDataSetChanged()
        }.complete {
            // Runs in complete, so the top refresh indicator is cleared whether or not records
            // arrived.
            findViewById<LTRecyclerView>(R.id.rv).setTopRefresh(false)
        }
    }

    // Timestamps are seconds, so they are scaled to milliseconds first. For example, 1 becomes
    // 1000.
    fun getDate(date: Int): String {
        return DateUtils.date2yyyyMMddHHmmss2(date * 1000L)
    }

    // The channel text is inserted into the Pay_Type string. A null channel reaches this as an
    // empty string because of orEmpty at the call site.
    fun getPayMode(mode: String): String {
        return getString(R.string.Pay_Type, mode)
    }
}
