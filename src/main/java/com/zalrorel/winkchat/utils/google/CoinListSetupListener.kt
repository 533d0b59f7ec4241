/*
 * Once the billing client connects, queries in-app product details for the configured ids, or a
 * built-in id list when the config has none. Each result becomes a product bean, and the sorted
 * list is cached in GoogleCoinManager.list and handed to the listener. Failed setup codes may show
 * a toast, are reported through upload and close the loading indicator. Disconnects restart the
 * connection with this same listener, counting tries in the shared GoogleCoinManager.reGetNum. The
 * listener gets null when the retries run out or when the query finds no products.
 */
package com.zalrorel.winkchat.utils.google

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResponseListener
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.beans.Config
import com.zalrorel.winkchat.utils.LogUtil
import com.zalrorel.winkchat.utils.dismissLoading
import com.zalrorel.winkchat.utils.extend.getInt
import com.zalrorel.winkchat.utils.extend.nullSize
import com.zalrorel.winkchat.utils.extend.showToast
import com.zalrorel.winkchat.utils.extend.toJson
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.utils.extend.upload

/**
 * android_products supplies the ids to query and server-side fields that override the values
 * parsed from the store; the listener receives the finished list or null.
 */
class CoinListSetupListener(
    private val android_products: List<Config.result.AndroidProductsBean>?,
    private val mBillingClient: BillingClient,
    private val listener: (list: ArrayList<Config.result.AndroidProductsBean>?) -> Unit,
    private val isShowErrorToast: Boolean
) : BillingClientStateListener {

    override fun onBillingSetupFinished(billingResult: BillingResult) {
        when (billingResult.responseCode) {
            BillingClient.BillingResponseCode.OK -> { // 連接成功
                // Only a null android_products falls back to the fixed ids below; an empty list is
                // mapped to an empty query.
                val childParams = SkuDetailsParams.newBuilder()
                    .setType(BillingClient.SkuType.INAPP)
                    .setSkusList(
                        android_products?.map { it.id } ?: listOf(
                            "us.cue.pay1",
                            "us.cue.pay3",
                            "us.cue.pay5",
                            "us.cue.pay10",
                            "us.cue.pay15",
                            "us.cue.pay30",
                            "us.cue.pay40",
                            "us.cue.pay60",
                            "us.cue.pay95",
                            "us.cue.vip32",
                            "us.cue.vip90",
                            "us.cue.vip180",
                            "us.cue.vip366"
                        )
                    ).build()
                // The details arrive later in onSkuDetailsResponse, after onBillingSetupFinished
                // has returned.
                mBillingClient.querySkuDetailsAsync(
                    childParams,
                    object : SkuDetailsResponseListener {
                        override fun onSkuDetailsResponse(
                            billingResult: BillingResult,
                            skuDetailsList: List<SkuDetails>?
                        ) {
                            // An exception while serializing or logging the details is only
                            // printed, so it cannot stop the list from being built.
                            try {
                                LogUtil.e(
                                    "cue",
                                    "GoogleCoinManager.onBillingSetupFinished 58 : ${skuDetailsList.toJson()}"
                                )

                            } catch (e: Exception) {
                                e.printStackTrace()
                            }

                            // With no details, the listener gets null and the cached list is left
                            // as it was.
                            if (skuDetailsList.nullSize() == 0) {
                                listener(null)
                                return
                            }

                            // The shared cache is replaced before filling, so a repeated response
                            // drops the items from the earlier one.
                            GoogleCoinManager.list = ArrayList<Config.result.AndroidProductsBean>()
                            skuDetailsList!!.forEach {
                                val item = Config.result.AndroidProductsBean().apply {
                                    id = it.sku
                                    price = it.price
                                    // A sku containing "vip" in any letter case, such as
                                    // "us.cue.vip90", becomes type "vip", with days read by getInt
                                    // from the description and day_coin set to 100. Any other sku
                                    // becomes type "coin", with coin read from the description.
                                    type = when {
                                        it.sku.toLowerCase().indexOf("vip") >= 0 -> {
                                            days = it.description.getInt().toString()
                                            day_coin = 100
                                            "vip"
                                        }
                                        else -> {
                                            coin = it.description.getInt().toString()
                                            "coin"
                                        }
                                    }
                                    // When the config has a product with the same id, its desc,
                                    // days, coin and usd_price overwrite the values parsed above,
                                    // including when they are null.
                                    android_products?.find { temp-> temp.id == it.sku }?.let {
                                        desc = it.desc
                                        days = it.days
                                        coin = it.coin
                                        usd_price = it.usd_price
                                    }
                                }

                                GoogleCoinManager.list!!.add(item)
                            }

                            // Items are ordered by the number getInt takes from the store's
                            // formatted price string; a list of one item is not sorted.
                            GoogleCoinManager.list?.apply {
                                if (size > 1)
                                    sortBy { it.price.getInt() }
                            }

                            // The listener receives the same list object the cache holds, so any
                            // change the receiver makes also changes GoogleCoinManager.list.
                            listener(GoogleCoinManager.list)

                        }
                    })
            }

            BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED -> {
                if (isShowErrorToast) {
                    showToast("${R.string.google_play_BILLING_UNAVAILABLE.toText()} 2")
                }
            }

            //需重新连接谷歌,建议链接三次
            BillingClient.BillingResponseCode.SERVICE_DISCONNECTED -> {
                // getCoinList resets reGetNum to 0, so restarts happen at counts 0, 1 and 2; once
                // the count reaches 3, the listener gets null and this branch returns before the
                // reporting below.
                if (GoogleCoinManager.reGetNum >= 3) {
                    listener(null)
                    if (isShowErrorToast)
                        showToast("${R.string.Error_NetworkError.toText()}  ${billingResult.responseCode}")
                    return
                }

                GoogleCoinManager.reGetNum++
                mBillingClient.startConnection(this)
                LogUtil.e("cue", "PayUtil.onBillingServiceDisconnected 513 : 服務器斷開了連接")
            }

            BillingClient.BillingResponseCode.SERVICE_TIMEOUT ->
                if (isShowErrorToast)
                    showToast(R.string.App_NetworkLinkTimeout)

            BillingClient.BillingResponseCode.ERROR -> if (isShowErrorToast)
                showToast(R.string.google_play_ERROR)

            BillingClient.BillingResponseCode.DEVELOPER_ERROR -> if (isShowErrorToast)
                showToast(R.string.google_play_DEVELOPER_ERROR)

            BillingClient.BillingResponseCode.USER_CANCELED ->
                if (isShowErrorToast)
                    showToast(R.string.Settings_DelegationRevocation.toText())

            BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> if (isShowErrorToast)
                showToast(R.string.google_play_ITEM_ALREADY_OWNED)

            BillingClient.BillingResponseCode.ITEM_NOT_OWNED -> if (isShowErrorToast)
                showToast(R.string.google_play_ITEM_NOT_OWNED)

            BillingClient.BillingResponseCode.ITEM_UNAVAILABLE -> if (isShowErrorToast)
                showToast(R.string.google_play_ITEM_UNAVAILABLE)

            BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE -> if (isShowErrorToast)
                showToast(R.string.google_play_USER_CANCELED)

            BillingClient.BillingResponseCode.BILLING_UNAVAILABLE -> if (isShowErrorToast)
                showToast(R.string.google_play_BILLING_UNAVAILABLE)

            else -> {
                if (isShowErrorToast)
                    showToast("${R.string.Error_NetworkError.toText()}  ${billingResult.responseCode}")
            }
        }

        // Runs for every non-OK code that did not return early, including a disconnect that has
        // just restarted the connection. The code is sent to upload inside a
        // NumberFormatException's message.
        if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
            upload(java.lang.NumberFormatException("${billingResult.responseCode}"))
            dismissLoading()
        }
    }

    /**
     * Called when a live connection drops. It shares reGetNum with the disconnect result code, so
     * both count toward the same three restarts, and its final toast shows 100 in place of a
     * result code.
     */
    override fun onBillingServiceDisconnected() {
        if (GoogleCoinManager.reGetNum >= 3) {
            listener(null)
            if (isShowErrorToast)
                showToast("${R.string.Error_NetworkError.toText()}  100")
            return
        }

        GoogleCoinManager.reGetNum++

        mBillingClient.startConnection(this)
        LogUtil.e("cue", "PayUtil.onBillingServiceDisconnected 513 : 服務器斷開了連接")
    }
}
