/*
 * Receives purchase updates and ignores them. GoogleCoinManager passes it to the billing client
 * builder, which needs a purchases listener even when the client only queries product details.
 */
package com.zalrorel.winkchat.utils.google

import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener

object NoOpPurchasesUpdatedListener : PurchasesUpdatedListener {

    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?) {
        // NO_OP
    }
}
