/*
 * Lists unique numbers for sale with their prices and runs a purchase flow from each row's buy
 * button. A tap leads through one or two ConfirmDialogs shown on the given activity's fragment
 * manager. A coroutine then calls buyUniqueNo, posts CoinNumChangedEvent and shows a success
 * dialog.
 */
package com.zalrorel.winkchat.view.user.adapter

import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseViewHolder
import com.cuechat.voice.group.R as GroupR
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.bus.RxBus2
import com.zalrorel.winkchat.event.CoinNumChangedEvent
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.http.checkAndGet
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.utils.launchMain
import com.zalrorel.winkchat.view.BaseActivity
import com.zalrorel.winkchat.view.adapter.BaseQuickAdapter2
import com.zalrorel.winkchat.view.dialog.ConfirmDialog
import com.zalrorel.winkchat.view.user.bean.UniqueNoBean

class UniqueIdAdapter(val activity: BaseActivity, list: List<UniqueNoBean>) : BaseQuickAdapter2<UniqueNoBean, BaseViewHolder>(
    R.layout.item_unique_id_layout,
    list
) {

    override fun convert2(helper: BaseViewHolder, item: UniqueNoBean?) {
        helper.getView<TextView>(R.id.tvUniqueId).text = item?.no
        // A null item or price prints the text "null".
        helper.getView<TextView>(GroupR.id.tvPrice).text = item?.price.toString()
        val tvGm = helper.getView<View>(GroupR.id.tvBuy)
        // The listener is rebuilt on every bind and captures that bind's item, so a reused view
        // buys the item it currently shows.
        tvGm.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                // A null view is only reported, and the purchase flow still goes on.
                if (v == null)uploadNullPointerException()
                // When uno equals 1, a dialog with lh_tcts must be confirmed first, and its right
                // button leads on to the purchase confirmation; any other value skips it.
                if (UserManager.getInstance().userInfo.uno == 1) {
                    ConfirmDialog.createInstance(
                        null,
                        toText(R.string.lh_tcts),
                        rightListener = {
                            it.dismiss()
                            showConfirmDialog(item)
                        }
                    ).show(activity.supportFragmentManager)
                } else {
                    showConfirmDialog(item)
                }
            }
        })
    }

    /**
     * Fills the price and number into lh_nqryhfjbgmlh; nothing is bought unless the right button
     * is pressed.
     */
    private fun showConfirmDialog(item: UniqueNoBean?) {
        ConfirmDialog.createInstance(
            null,
            activity.getString(R.string.lh_nqryhfjbgmlh, item?.price, item?.no),
            rightListener = {
                it.dismiss()
                launchMain {
                    // A null number is sent as an empty string; if this call throws, the event and
                    // the success dialog below are skipped.
                    iPost.buyUniqueNo(item?.no ?: "").checkAndGet()
                    RxBus2.instance.post(CoinNumChangedEvent())
                    ConfirmDialog.createInstance(
                        null,
                        activity.getString(R.string.lh_gmcg),
                        rightBt = activity.getString(R.string.lh_qwck),
                        rightListener = {
                            it.dismiss()
                        }
                    ).show(activity.supportFragmentManager)
                }
            }
        ).show(activity.supportFragmentManager)
    }

}
