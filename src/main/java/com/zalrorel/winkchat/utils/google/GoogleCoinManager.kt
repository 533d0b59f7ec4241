/*
 * Keeps the cached product list and the shared reconnect counter. It serves the list from the
 * cache, or connects a new billing client whose setup listener fills the cache and calls back.
 */
package com.zalrorel.winkchat.utils.google

import com.android.billingclient.api.BillingClient
import com.zalrorel.winkchat.app.tinker.SampleApplicationLike
import com.zalrorel.winkchat.model.beans.Config

object GoogleCoinManager {
    /**
     * Filled by CoinListSetupListener; while it is null or empty, each getCoinList call starts a
     * new connection.
     */
    internal var list: ArrayList<Config.result.AndroidProductsBean>? = null

    /**
     * Reconnect count shared with CoinListSetupListener; it is reset to 0 only when a new fetch
     * starts.
     */
    internal var reGetNum: Int = 0

    fun getCoinList(
        isShowErrorToast: Boolean = true,
        listener: (list: ArrayList<Config.result.AndroidProductsBean>?) -> Unit
    ) {
        if (list.isNullOrEmpty()) {
            reGetNum = 0
            val config = Config.getConfig()
            val android_products = config?.result?.android_products

            // A new client is built for each fetch; purchase updates go to a listener that ignores
            // them, since this client is only used to query details.
            val mBillingClient = BillingClient.newBuilder(SampleApplicationLike.getApp())
                .setListener (NoOpPurchasesUpdatedListener)
                .enablePendingPurchases().build() //必须调用
            mBillingClient.startConnection(
                CoinListSetupListener(
                    android_products,
                    mBillingClient,
                    listener,
                    isShowErrorToast
                )
            )
        } else {
            listener(list)
        }
    }


}
