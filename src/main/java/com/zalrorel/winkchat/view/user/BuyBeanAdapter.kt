/*
 * Shows bean packages in a list, one row per product with its bean amount and coin price, and
 * turns a tap on a row into a coin-for-bean exchange. The shared pay routine checks the user's
 * coin balance against the price and opens a top-up sheet when it is too low. Otherwise it asks
 * for confirmation, then posts the exchange inside the caller's coroutine scope. Only a successful
 * exchange calls the success listener and shows a dialog with the beans received.
 */
package com.zalrorel.winkchat.view.user

import androidx.fragment.app.FragmentManager

import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.beans.Config
import com.zalrorel.winkchat.model.http.checkAndGet
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.utils.DialogUtilKt
import com.zalrorel.winkchat.utils.showBottomPayDialog
import com.zalrorel.winkchat.utils.launchMain
import com.zalrorel.winkchat.utils.extend.baseActivity
import com.zalrorel.winkchat.utils.extend.click
import com.zalrorel.winkchat.utils.extend.setViewClick
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.view.BaseActivity
import com.zalrorel.winkchat.view.dialog.ConfirmDialog
import com.zalrorel.winkchat.view.fragment.BaseActive
import com.zalrorel.winkchat.view.fragment.NewBaseFragment
import com.lt.ltviewsx.lt_recyclerview.BaseAdapterOneType
import com.lt.ltviewsx.lt_recyclerview.BaseLtViewHolder
import com.lt.ltviewsx.lt_recyclerview.ViewFind

import kotlinx.android.synthetic.main.d_get_bean.view.*
import kotlinx.android.synthetic.main.i_buy_bean.*
import kotlinx.coroutines.CoroutineScope

class BuyBeanAdapter(
    val active: BaseActive,
    list: List<Config.result.AndroidProductsBean>,
    val paySuccessListener: (() -> Unit)? = null
) : BaseAdapterOneType<Config.result.AndroidProductsBean>(list, R.layout.i_buy_bean) {
    companion object {
        /**
         * Exchanges coins for beans after confirmation; opens the top-up dialog when the balance is too low.
         */
        fun pay(
            coin: String?,
            bean: String?,
            id: String?,
            activity: BaseActivity,
            fm: FragmentManager,
            scope: CoroutineScope,
            paySuccessListener: (() -> Unit)? = null
        ) {
            // A missing or unparseable balance counts as 0 and a missing price as 1, so without
            // user info the top-up path is taken (0 < 1). A balance of "120" against a price of
            // "150" also goes to top-up.
            val myCoin = UserManager.getInstance()?.userInfo?.coin?.toIntOrNull() ?: 0
            val needCoin = coin?.toIntOrNull() ?: 1
            if (myCoin < needCoin) {
                activity.showBottomPayDialog(6)
                return
            }
            ConfirmDialog.createInstance(
                "${R.string.IM_BlockListTip.toText()}",
                String.format(R.string.tc_qrdhjd.toText(), coin, bean),
                rightListener = {
                    it.dismiss()
                    scope.launchMain {
                        // The listener and the result dialog follow only when checkAndGet yields
                        // true; any other outcome ends silently here.
                        if (iPost.account_exchangeBeans(id).checkAndGet()) {
                            paySuccessListener?.invoke()
                            DialogUtilKt.showDialog(activity, R.layout.d_get_bean, DialogUtilKt.DialogPosition.CENTER) { v, d ->
                                v.tvDBean.text = "${R.string.czym_dz.toText()} x$bean"
                                v.tvOk.click(500) { DialogUtilKt.tryDismiss(d) }
                            }
                        }
                    }
                }
            ).show(fm)
        }
    }

    override fun setData(
        v: ViewFind,
        b: Config.result.AndroidProductsBean,
        i: Int,
        h: BaseLtViewHolder
    ) {
        v.apply {
            tvBean.text = b.beans
            tvBuy.text = "${b.price} ${R.string.czym_jb.toText()}"
        }

        // The product is read from list at the clicked position, not from b, so the click uses
        // whatever item sits at that position when tapped.
        setViewClick(h) { pos ->
            val bean = list[pos]
            // Only activity or fragment hosts are supported; any other BaseActive throws here
            // before pay runs.
            val fm = when (active) {
                is BaseActivity -> active.supportFragmentManager
                is NewBaseFragment -> active.childFragmentManager
                else -> throw RuntimeException()
            }
            pay(
                bean.price,
                bean.beans,
                bean.id,
                h.itemView.baseActivity,
                fm,
                active.mainScope, paySuccessListener
            )
        }
    }
}
