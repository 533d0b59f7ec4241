/*
 * Shows a full-screen, transparent-backed dialog about the ring set as default_ring in Config,
 * with three actions. Closing only dismisses it, and going to the mall dismisses it and opens
 * MallActivity for rings. Declining buys the default ring through iPost.itemBuy. A successful
 * purchase dismisses the dialog, shows a toast and passes the bought id to the caller's flush
 * callback. A COIN_LOW error dismisses it and opens the bottom pay dialog instead.
 */
package com.zalrorel.winkchat.cp

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.beans.Config
import com.zalrorel.winkchat.model.http.NetResult
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.utils.ExceptionUtil
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.loadUrl
import com.zalrorel.winkchat.utils.extend.showToast
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.utils.showBottomPayDialog
import com.zalrorel.winkchat.view.BaseActivity
import com.zalrorel.winkchat.view.user.MallActivity

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * activity launches the mall, backs the NetResult and hosts the pay dialog; flush receives the
 * ring id after a successful purchase.
 */
class NoRingDialog(var activity: BaseActivity,
                   var flush:(Int) -> Unit): Dialog(activity) {

    override fun onCreate(savedInstanceState: Bundle?) {
        ExceptionUtil.releaseCatchThrowable({
            super.onCreate(savedInstanceState)

            setContentView(R.layout.dialog_no_ring)
            // Touches outside the content do not cancel the dialog, so it closes through its
            // buttons, the purchase result or the back key.
            setCanceledOnTouchOutside(false)
            window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

            // Looks up the item for the configured default_ring id; the detail views are filled
            // only when that item exists and its type is 1, otherwise they keep what the layout
            // declares.
            val bean = Config.getConfig().result?.itemMap?.get(Config.getConfig()?.result?.default_ring)
            if (bean != null && bean.type == 1) {
                findViewById<ImageView>(R.id.iv).loadUrl(bean.video?.cover?.big_url)
                findViewById<TextView>(R.id.tv_name).text = bean.name
                findViewById<TextView>(R.id.tv_coin).text = "${bean.coin}"
            }


            findViewById<ImageView>(R.id.iv_close).setOnClickListener(object: OnPreventRepeatedClickListener(500) {
                override fun onPreventClick(v: View?) {
                    if (v == null) {
                        uploadNullPointerException()
                    }
                    dismiss()
                }
            })

            findViewById<TextView>(R.id.tv_goto).setOnClickListener(object: OnPreventRepeatedClickListener(500) {
                override fun onPreventClick(v: View?) {
                    if (v == null) {
                        uploadNullPointerException()
                    }
                    dismiss()
                    activity?.also {
                        val intent = Intent(it, MallActivity::class.java)
                        intent.putExtra("title", it.getString(R.string.CP_Ring))
                        intent.putExtra("isShowGroup", false)
                        intent.putExtra("isNotifyMessage", true)
                        intent.putExtra("goodsGroupType", 1)  //表示戒指类型
                        intent.putExtra("goodsType", 1)
                        it.startActivity(intent)
                    }
                }
            })

            findViewById<TextView>(R.id.tv_no).setOnClickListener(object: OnPreventRepeatedClickListener(500) {
                override fun onPreventClick(v: View?) {
                    if (v == null) {
                        uploadNullPointerException()
                    }
                    // Without a configured default_ring the click returns early and the dialog
                    // stays open; otherwise the same id looked up for display is bought.
                    val ringId = Config.getConfig()?.result?.default_ring ?: return
                    buyDefault(ringId)
                }
            })
        })
    }

    private fun buyDefault(ringId: Int) {
        // The request runs on the io scheduler and its result arrives on the main thread, which
        // the callbacks need because they dismiss the dialog, show toasts and open another dialog.
        iPost.itemBuy(ringId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : NetResult<Void>(activity) {
                    override fun onSuccess(result: Void) {
                        dismiss()
                        R.string.Mall_BuySuccess.showToast()
                        // flush gets the id that was bought, e.g. default_ring 7 leads to
                        // itemBuy(7) and then flush(7).
                        flush.invoke(ringId)
                    }

                    override fun onError(code: Int, t: Throwable): Boolean {
                        // super.onError runs first for every error; only the message COIN_LOW gets
                        // extra handling and returns true, and any other message returns false.
                        super.onError(code, t)
                        when (t.message) {
                            "COIN_LOW" -> {
                                dismiss()
                                R.string.Error_CoinLow.showToast()
                                // An empty callback is passed, so this dialog reacts to nothing
                                // the pay dialog reports.
                                activity.showBottomPayDialog(40) {
                                }
                                return true
                            }
                        }
                        return false
                    }
                })
    }

}
