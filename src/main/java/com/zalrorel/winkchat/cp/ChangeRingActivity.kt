/*
 * Shows a user's current CP ring (a cover image and name in the header) and a three-column grid of
 * the rings they own, and lets them switch rings. getCpData fetches the CP state for userId, looks
 * each ring id up in the cached Config itemMap and keeps only items whose type is 1, both for the
 * header and for the grid. It runs on every resume and on every ChangeRingEvent received from
 * RxBus2. Tapping a grid item opens a confirmation dialog. Its right button calls change, which
 * posts the new ring, updates the header, broadcasts a ChangeRingBusBean and fetches the state
 * again.
 */
package com.zalrorel.winkchat.cp

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager

import com.chad.library.adapter.base.BaseViewHolder
import com.cuechat.voice.group.R as CueR
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.bus.RxBus2
import com.zalrorel.winkchat.bus.busBeans.ChangeRingEvent
import com.zalrorel.winkchat.model.beans.Config
import com.zalrorel.winkchat.model.beans.mall.MallGoodsConfigBean
import com.zalrorel.winkchat.model.http.NetResult
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.utils.dismissLoading
import com.zalrorel.winkchat.utils.showLoading
import com.zalrorel.winkchat.utils.extend.loadUrl
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.showToast
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.BaseActivity
import com.zalrorel.winkchat.view.adapter.BaseQuickAdapter2
import com.zalrorel.winkchat.view.user.MallActivity
import com.zalrorel.winkchat.view.audio.room.dialog.RoomConfirmDialog
import com.tencent.bugly.crashreport.CrashReport

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList
import java.util.Random

import kotlinx.android.synthetic.main.activity_change_ring.*

//CP铃声更换界面
class ChangeRingActivity : BaseActivity() {

    // Created in monCreate. It holds the filtered ring items that getCpData supplies.
    var myAdapter: MyAdapter? = null
    // Read from the "userId" extra, falling back to empty when the extra is absent, and sent with
    // every getCpState request.
    var userId: String = ""
    override fun monCreate(bundle: Bundle?) {
        super.monCreate(bundle)
        // Taps within 500 ms of the previous one are ignored by the listener base class, so a
        // double tap cannot finish twice.
        iv_back.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                if (v == null) {
                    uploadNullPointerException()
                }
                finish()
            }
        })
        iv_question.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                if (v == null) {
                    uploadNullPointerException()
                }
            }
        })
        rc.layoutManager = GridLayoutManager(this, 3)

        userId = intent.getStringExtra("userId") ?: ""

        myAdapter = MyAdapter(ArrayList())

        // Shown by the adapter while its list is empty. Its button sends the user to MallActivity;
        // the refresh in monResume picks up new rings on return.
        val emptyView = View.inflate(this, R.layout.empty_change_ring, null)
        val tvGoto = emptyView.findViewById<TextView>(R.id.tv_goto)
        tvGoto.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                if (v == null) {
                    uploadNullPointerException()
                }
                startActivity(Intent(this@ChangeRingActivity, MallActivity::class.java))
            }
        })
        myAdapter?.setEmptyView(emptyView)

        rc.adapter = myAdapter
        myAdapter?.let {
            // The position indexes the adapter's current data. The item's id is captured at tap
            // time and only sent when the right (confirm) button is pressed; the left button just
            // dismisses.
            it.setOnItemClickListener { adapter, view, position ->
                myAdapter?.let {
                    it.data[position]?.let { t ->
                        var id = t.id
                        val dialog = RoomConfirmDialog(this, getString(R.string.CP_ChangeRing), getString(R.string.CP_ChangeSure), getString(R.string.Common_Cancel), getString(R.string.Common_SureTitle))
                        dialog.setCancelable(true)
                        dialog.setButtonTextColor(Color.parseColor("#333333"), Color.parseColor("#333333"))
                        dialog.setButtonBg(R.drawable.bt_20_edeef2_selector, R.drawable.bt_20_fff133_selector)
                        dialog.setButtonHeight(40)
                        dialog.setCallback(object : RoomConfirmDialog.ButtonClickCallback {
                            override fun onLeftButtonClick() {
                                dialog.dismiss()
                            }

                            override fun onRightButtonClick() {
                                change(id)
                            }
                        })
                        dialog.show()
                    }
                }
            }
        }

        // Any other screen posting ChangeRingEvent makes this screen refetch on the main thread.
        // The Disposable is handed to add() in onSubscribe.
        RxBus2.getInstance()
                .toObservable(ChangeRingEvent::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : io.reactivex.Observer<Any> {
                    override fun onSubscribe(d: Disposable) {
                        add(d)
                    }

                    override fun onNext(t: Any) {
                        // A failed cast or a failing getCpData is reported through onError and
                        // CrashReport. Because onError is called by hand rather than by the
                        // stream, the subscription keeps receiving events.
                        try {
                            val bus = t as ChangeRingEvent
                            getCpData()
                        } catch (e: Throwable) {
                            onError(e)
                        }
                    }

                    override fun onError(e: Throwable) {
                        CrashReport.postCatchedException(e)
                    }

                    override fun onComplete() {
                    }

                })

    }

    // Refetching here keeps the header and grid current after returning from another screen.
    override fun monResume() {
        super.monResume()
        getCpData()
    }

    // ringId is both the request argument and the key into Config itemMap for the header update.
    fun change(ringId: Int) {
        showLoading(this)
        iPost.changeRing(ringId, false)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : NetResult<Boolean>(this) {
                    override fun onSuccess(t: Boolean) {
                        if (t) {
                            showToast(getString(R.string.CP_ChangeRingSucccess))
                            val config = Config.getConfig()
                            // The header changes only when the item exists, has type 1 and has a
                            // non-empty big cover URL; otherwise the previous image and name stay.
                            val itemBean = config.result?.itemMap?.get(ringId)
                            if (itemBean?.type == 1) {
                                if (!TextUtils.isEmpty(itemBean.video?.cover?.big_url)) {
                                    iv.loadUrl(itemBean.video?.cover?.big_url)
                                    tv.text = itemBean.name
                                }
                            }
                            // Other listeners hear of the change, and the refetch then reloads the
                            // grid from the server.
                            RxBus2.getInstance().post(ChangeRingBusBean(ringId))
                            getCpData()
                        }
                    }

                    override fun onComplete() {
                        super.onComplete()
                        dismissLoading()
                    }
                })
    }

    // Each call shows the loading indicator, and onComplete dismisses it. It runs from monResume,
    // the bus and change, so requests can overlap.
    fun getCpData() {
        showLoading(this)
        iPost.getCpState(userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : NetResult<CPStatesBean>(this@ChangeRingActivity) {
                    override fun onSuccess(t: CPStatesBean) {
                        val config = Config.getConfig()
                        val itemBean = config.result?.itemMap?.get(t.ring_id)
                        if (itemBean?.type == 1) {
                            if (!TextUtils.isEmpty(itemBean.video?.cover?.big_url)) {
                                iv.loadUrl(itemBean.video?.cover?.big_url)
                                tv.text = itemBean.name
                            }
                        }

                        // Ring ids become config items in order, dropping ids missing from itemMap
                        // or of another type. For example, rings [3, 7, 9] where 7 is unknown and
                        // 9 has type 2 yield just item 3.
                        val myArr = ArrayList<MallGoodsConfigBean>()
                        t.rings?.forEach {
                            val config = Config.getConfig()
                            val itemBean = config.result?.itemMap?.get(it)
                            if (itemBean?.type == 1) {
                                myArr.add(itemBean)
                            }
                        }
                        // An empty result leaves the adapter untouched, so a list from an earlier
                        // load stays on screen.
                        if (myArr.isNotEmpty()) {
                            myAdapter?.setNewData(myArr)
                        }

                    }

                    // Code -4 is treated as handled by returning false without the default
                    // NetResult handling; every other code goes to the superclass.
                    override fun onError(code: Int, t: Throwable): Boolean {
                        return when (code) {
                            -4 -> {
                                false
                            }
                            else -> super.onError(code, t)
                        }
                    }

                    override fun onComplete() {
                        super.onComplete()
                        dismissLoading()
                    }
                })

    }

    override fun getLayoutId(): Int {
        return R.layout.activity_change_ring
    }

    inner class MyAdapter(list: List<MallGoodsConfigBean>)
        : BaseQuickAdapter2<MallGoodsConfigBean, BaseViewHolder>(R.layout.item_change_ring, list) {


        /**
         * Each bind draws a new random number, so an item's background can differ each time it is
         * rebound.
         */
        override fun convert2(helper: BaseViewHolder, item: MallGoodsConfigBean) {
            helper.getView<ImageView>(CueR.id.iv).loadUrl(item.video?.cover?.big_url)
            helper.getView<TextView>(CueR.id.tv).text = item.name

            // nextInt(100) gives 0..99, and modulo the five drawables picks an index 0..4. For
            // example, 37 % 5 = 2 selects shape_ring_bg3.
            val next = random.nextInt(100)
            helper.setBackgroundRes(CueR.id.iv, bgs[next % bgs.size])

        }

        var bgs = intArrayOf(
                R.drawable.shape_ring_bg1,
                R.drawable.shape_ring_bg2,
                R.drawable.shape_ring_bg3,
                R.drawable.shape_ring_bg4,
                R.drawable.shape_ring_bg5
        )

        var random = Random()

    }

}
