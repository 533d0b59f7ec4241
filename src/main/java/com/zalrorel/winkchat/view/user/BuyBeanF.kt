/*
 * Shows the user's bean balance and a list of bean products to buy. initView first loads the
 * balance through refreshBean, then wires the help, store and game buttons, and builds the product
 * list from the config entries whose type is "beans". The list adapter gets a callback into
 * refreshBean, so it can reload the balance shown in tvCoin.
 */
package com.zalrorel.winkchat.view.user

import android.content.Intent
import android.view.Gravity
import android.view.View

import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.beans.Config
import com.zalrorel.winkchat.model.http.checkAndGet
import com.zalrorel.winkchat.model.http.getIPost
import com.zalrorel.winkchat.utils.main
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.setOrientationAdapter
import com.zalrorel.winkchat.utils.extend.showToast
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.MainHomeActivity
import com.zalrorel.winkchat.view.dialog.ConfirmDialog
import com.zalrorel.winkchat.view.fragment.NewBaseFragment

import kotlinx.android.synthetic.main.f_buy_bean.*

class BuyBeanF : NewBaseFragment() {

    override fun initView(rootView: View) {
        refreshBean()
        // One listener is shared by the icon and the text, so both open the same dialog and share
        // one repeat-click guard built with the 500 argument.
        val helpClick = object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                // A null view is only reported, and the dialog is still shown.
                if (v == null) uploadNullPointerException()
                ConfirmDialog
                    .createInstance(
                        R.string.jd_jdysmy.toText(),
                        R.string.jd_jddzy.toText(),
                        hideLeft = true,
                        contentGravity = Gravity.START
                    )
                    .show(childFragmentManager)
            }
        }
        ivHelp.setOnClickListener(helpClick)
        tvHelp.setOnClickListener(helpClick)
        val storeClick = object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                if (v == null) uploadNullPointerException()
                // The !! throws if the fragment is no longer attached to an activity when the
                // click arrives.
                val context = activity!!
                context.startActivity(Intent(context, MallTypeActivity::class.java))
            }
        }
        tvStore.setOnClickListener(storeClick)
        val gameClick = object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                if (v == null) uploadNullPointerException()
                val context = activity!!
                context.startActivity(Intent(context, MainHomeActivity::class.java))
            }
        }
        tvGame.setOnClickListener(gameClick)
        // If the config, or its product list, is null, the chain gives null and an error toast is
        // shown. A config with no "beans" entries gives an empty list, so the adapter is still
        // set.
        val list = Config.getConfigValue()?.android_products?.filter { it.type == "beans" }?.toMutableList()
        if (list == null) R.string.App_DataError.showToast()
        else {
            // The trailing lambda lets the adapter ask for the balance to be fetched again.
            val adapter = BuyBeanAdapter(this, list) { refreshBean() }
            rv.setOrientationAdapter(adapter)
        }
    }

    /**
     * 刷新金豆
     */
    private fun refreshBean() {
        // The request and the assignment both run inside the block passed to main, and the Int
        // from checkAndGet is shown as its decimal text.
        main {
            tvCoin.text =
                getIPost()
                    .account_getCurrency()
                    .checkAndGet<Int>()
                    .toString()
        }
    }

    override fun getLayoutId(): Int = R.layout.f_buy_bean

    // Only calls the superclass, so no extra cleanup happens here.
    override fun onDestroyView() {
        super.onDestroyView()
    }

}
