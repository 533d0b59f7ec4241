package com.zalrorel.winkchat.view.user

import com.zalrorel.winkchat.utils.PayUtil

/**
 * Item click of the coin list: marks the clicked product as the only selected one and starts its
 * payment; the adapter's okListener runs after a successful payment.
 */
internal class BuyCoinItemClick(private val adapter: MyWalletActivity.BuyCoinAdapter) : (Int) -> Unit {
    override fun invoke(p1: Int) {
        val bean = adapter.list[p1]
        adapter.list.forEach { it.isSelect = false }
        bean.isSelect = true
        adapter.notifyDataSetChanged()
        PayUtil.selectPay(
            adapter.activity,
            bean.id,
            bean.coin,
            bean.price,
            true,
            adapter.mId,
            old_coin = bean.old_coin,
            usd_price = bean.usd_price
        ) {
            adapter.okListener?.invoke()
        }
    }
}
