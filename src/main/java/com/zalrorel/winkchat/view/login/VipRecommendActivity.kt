/*
 * Shows recommended users in a three-column grid, lets the user toggle any of them, and submits
 * the chosen ids. monCreate builds the grid and adapter, wires the two buttons, and starts
 * getDatas to fill the list. A tap on a cell flips that user's isSelected flag and redraws the
 * cell. The adapter's data is then read back by commit, which tv_ok triggers. tv_ok after a true
 * result, tv_next, and commit with nothing chosen all finish this screen, and each first opens
 * MainHomeActivity only when AppManager holds no instance of it.
 */
package com.zalrorel.winkchat.view.login

import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager

import com.chad.library.adapter.base.BaseViewHolder
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.bus.RxBus2
import com.zalrorel.winkchat.bus.busBeans.VipRecommendEvent
import com.zalrorel.winkchat.gson.Gson
import com.zalrorel.winkchat.model.beans.User
import com.zalrorel.winkchat.model.http.NetResult
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.utils.AppManager
import com.zalrorel.winkchat.utils.actionEvent
import com.zalrorel.winkchat.utils.dismissLoading
import com.zalrorel.winkchat.utils.minus
import com.zalrorel.winkchat.utils.showLoading
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.loadUrl
import com.zalrorel.winkchat.utils.extend.showToast
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.BaseActivity
import com.zalrorel.winkchat.view.MainHomeActivity
import com.zalrorel.winkchat.view.adapter.BaseQuickAdapter2
import com.zalrorel.winkchat.view.iwidget.CircleImageView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_vip_reco.*

class VipRecommendActivity : BaseActivity() {

    // Created in monCreate and reached only through safe calls.
    private var myAdapter: MyAdapter? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_vip_reco
    }

    // Left empty, so back does nothing and the screen closes only through tv_ok or tv_next.
    override fun monBackPressed() {
    }

    override fun monCreate(savedInstanceState: Bundle?) {
        super.monCreate(savedInstanceState)
        rc.layoutManager = GridLayoutManager(this, 3)
        myAdapter = MyAdapter(ArrayList())
        // If the entry is null, the elvis turns the value into !true = false, but the safe-call
        // target is also null, so nothing is assigned.
        myAdapter?.setOnItemClickListener { adapter, view, position ->
            myAdapter?.data?.get(position)?.isSelected = !(myAdapter?.data?.get(position)?.isSelected
                    ?: true)
            // Rebinds only this cell so convert2 swaps its state icon.
            myAdapter?.notifyItemChanged(position)
        }
        rc.adapter = myAdapter
        getDatas()

        // Taps closer than 500 ms apart are ignored, so one tap sends at most one commit.
        tv_ok.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                // A null view is reported, and the action still runs.
                v?: uploadNullPointerException()
                commit()
            }
        })

        tv_next.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                v?: uploadNullPointerException()
                // Opens home only when it is not already in the stack, which avoids a second copy.
                if (AppManager.getAppManager().findActivity(MainHomeActivity::class.java) == null) {
                    val intent = Intent(this@VipRecommendActivity,
                            MainHomeActivity::class.java)
                    startActivity(intent)
                }
                finish()
            }
        })
        actionEvent("show_registe_recommend", "页面名称".minus("推荐用户页面"))
    }

    // Gathers ids of selected users in list order, for example A on, B off, C on gives [A.id,
    // C.id], and posts them as a JSON array; an empty selection skips the request and goes
    // straight home.
    fun commit() {
        val list = ArrayList<String>()
        myAdapter?.data?.forEach {
            if (it?.isSelected == true) {
                list.add(it.id)
            }
        }
        if (list.isNotEmpty()) {
            showLoading(this)
            iPost.commitRecommend(Gson().toJson(list))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : NetResult<Boolean>(this@VipRecommendActivity) {
                        override fun onSuccess(result: Boolean) {
                            if (result) {
                                // On true, other listeners are notified and MainHomeActivity
                                // receives the ids before this screen closes; on false a toast
                                // appears and the screen stays open.
                                RxBus2.getInstance().post(VipRecommendEvent())
                                MainHomeActivity.setRecommendUserIds(list)
                                if (AppManager.getAppManager().findActivity(MainHomeActivity::class.java) == null) {
                                    val intent = Intent(this@VipRecommendActivity,
                                            MainHomeActivity::class.java)
                                    startActivity(intent)
                                }
                                finish()
                            } else {
                                showToast(R.string.Error_NetworkError)
                            }
                        }

                        // Loading is dismissed when the stream completes, after onSuccess has run.
                        override fun onComplete() {
                            super.onComplete()
                            dismissLoading()
                        }
                    })
        } else {
            if (AppManager.getAppManager().findActivity(MainHomeActivity::class.java) == null) {
                val intent = Intent(this,
                        MainHomeActivity::class.java)
                startActivity(intent)
            }
            finish()
        }
    }


    // Fetches off the main thread and delivers on it; setNewData replaces whatever the adapter
    // held.
    private fun getDatas() {
        iPost.getRecommend().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : NetResult<List<User?>>(this@VipRecommendActivity){
                    override fun onSuccess(result: List<User?>) {

                        myAdapter?.setNewData(result)
                    }
                })
    }

    inner class MyAdapter(datas: List<User>)
        : BaseQuickAdapter2<User, BaseViewHolder>(R.layout.item_vip_recom, datas) {
        /**
         * BaseViewHolder.setGone shows a view when passed true and hides it otherwise. With no
         * headers, positions 1, 4 and 7 show bottom and hide top, and every other position shows
         * top and hides bottom.
         */
        override fun convert2(helper: BaseViewHolder, item: User?) {
            // every middle column of the 3-column grid is offset the other way
            if ((helper.layoutPosition - headerLayoutCount) % 3 == 1) {
                helper.setGone(R.id.top, false)
                helper.setGone(R.id.bottom, true)
            } else {
                helper.setGone(R.id.top, true)
                helper.setGone(R.id.bottom, false)
            }
            helper.setText(R.id.tv_name, item?.name)
            // A null item or an unselected one gets the unselected icon.
            if (item?.isSelected == true) {
                helper.setImageResource(R.id.iv_state, R.mipmap.icon_vip_select)
            } else {
                helper.setImageResource(R.id.iv_state, R.mipmap.icon_vip_unselect)
            }
            // Loads the small photo URL, which is null when the item or its photo is null.
            helper.getView<CircleImageView>(R.id.iv_head)
                    .loadUrl(item?.photo?.small_url)
        }
    }


}
