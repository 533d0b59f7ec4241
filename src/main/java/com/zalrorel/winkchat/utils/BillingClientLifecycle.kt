/*
 * Keeps one process-wide billing connection tied to a lifecycle owner. create builds the client
 * and connects, onResume reconnects if the connection was lost, and an OK setup answer queries the
 * in-app SKU details. Those details become product beans, are merged with the loaded config's
 * entries, sorted by price and posted to skusWithSkuDetails. launchBillingFlow stores the server
 * order number and opens the purchase screen for one SKU; the outcome arrives in
 * onPurchasesUpdated, which queues one upload job per purchase token on success and asks the
 * server to cancel the pre-order otherwise.
 */
package com.zalrorel.winkchat.utils

import android.app.Activity
import android.app.Application
import android.util.Log
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.OnLifecycleEvent
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ConsumeResponseListener
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResponseListener
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.beans.Config
import com.zalrorel.winkchat.model.http.NetResult
import com.zalrorel.winkchat.model.http.INetObserver
import com.zalrorel.winkchat.model.http.getIPost
import com.zalrorel.winkchat.utils.extend.getInt
import com.zalrorel.winkchat.utils.extend.nullSize
import com.zalrorel.winkchat.utils.extend.showToast
import com.zalrorel.winkchat.utils.extend.toJson
import com.zalrorel.winkchat.utils.extend.toText
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

/**
 * Lifecycle-aware wrapper around the Google Play Billing client. Connects to the
 * BillingClient, queries the in-app SKU details, launches purchases and hands the
 * purchase tokens over to [UploadOrderIdWorker].
 */
class BillingClientLifecycle private constructor(
        private val app: Application
) : LifecycleObserver, PurchasesUpdatedListener, BillingClientStateListener,
        SkuDetailsResponseListener {

    /**
     * Latest purchases reported by [onPurchasesUpdated].
     */
    val purchasesLiveData: MutableLiveData<List<Purchase>> = MutableLiveData()

    /**
     * Products built from the queried SkuDetails, sorted by price.
     */
    val skusWithSkuDetails: MutableLiveData<List<Config.result.AndroidProductsBean>> = MutableLiveData()

    /**
     * Created in [create].
     */
    private lateinit var billingClient: BillingClient

    /**
     * Whether error toasts are shown.
     */
    var isShowErrorToast = false

    /**
     * Reconnect attempts, counted by onBillingServiceDisconnected and by the SERVICE_DISCONNECTED
     * setup branch; onBillingSetupFinished sets it back to 0 on every call, before it reads or
     * raises it.
     */
    private var reGetNum = 0

    /**
     * SKUs of the various types available for purchase.
     * We query for their information when we set up the BillingClient.
     */

    val coinsList: MutableList<String> = mutableListOf()

    /**
     * Runs on the owner's ON_CREATE and must come first: onResume, destroy, launchBillingFlow and
     * consumeAsync all read the lateinit billingClient and would throw
     * UninitializedPropertyAccessException before it is set. Registering this object as listener
     * routes every purchase result to onPurchasesUpdated, and enablePendingPurchases lets pending
     * purchases be delivered.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun create() {
        Log.d(TAG, "ON_CREATE")
        // Create a new BillingClient in onCreate().
        billingClient = BillingClient.newBuilder(app.applicationContext)
            .setListener(this)
            .enablePendingPurchases()
            .build()
        // A freshly built client is not connected yet, so this normally starts the connection; its
        // answer comes back through onBillingSetupFinished or onBillingServiceDisconnected on this
        // object.
        if (!billingClient.isReady) {
            Log.d(TAG, "BillingClient: Start connection...")
            billingClient.startConnection(this)
        }
    }

    /**
     * Gives a lost connection another try each time the owner resumes; this path neither checks
     * nor changes reGetNum.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        Log.d(TAG, "onResume")

        if (!billingClient.isReady) {
            Log.e(TAG, "launchBillingFlow: BillingClient is not ready")
            billingClient.startConnection(this)
        }
    }

    /**
     * On ON_DESTROY the method only writes a log line, and only while the client is still
     * connected; billingClient and INSTANCE stay as they are.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun destroy() {
        Log.d(TAG, "ON_DESTROY")
        if (billingClient.isReady) {
            Log.d(TAG, "BillingClient can only be used once -- closing connection")
        }
    }

    /*** [BillingClientStateListener] overrides ***/

    override fun onBillingSetupFinished(billingResult: BillingResult) {
        // Answer to every startConnection call made by this class. Only OK goes on to query SKU
        // details. Every other code ends setup and shows a toast only once isShowErrorToast is
        // true, which launchBillingFlow sets, so failures during the silent start-up connection
        // stay quiet.
        val responseCode = billingResult.responseCode
        val debugMessage = billingResult.debugMessage
        Log.d(TAG, "onBillingSetupFinished: $responseCode $debugMessage")
        reGetNum = 0
        when (responseCode) {
            // Every successful connect, including reconnects started by onResume,
            // launchBillingFlow or the disconnect paths, triggers a fresh SKU query.
            BillingClient.BillingResponseCode.OK -> {
                // The billing client is ready. You can query purchases here.
                // This doesn't mean that your app is set up correctly in the console -- it just
                // means that you have a connection to the Billing service.
                querySkuDetails()
            }
            // The trailing 2 tells this toast apart from the BILLING_UNAVAILABLE toast, which
            // shows the same text without a suffix.
            BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED->{
                if (isShowErrorToast) {
                    showToast("${toText(R.string.google_play_BILLING_UNAVAILABLE)} 2")
                }
            }
            BillingClient.BillingResponseCode.ITEM_NOT_OWNED->{
                if (isShowErrorToast) {
                    showToast(R.string.google_play_ITEM_NOT_OWNED)
                }
            }
            BillingClient.BillingResponseCode.BILLING_UNAVAILABLE->{
                // No store to query: the lists show the config's products, and a purchase meets
                // this same answer.
                Config.getConfig()?.result?.android_products?.let { skusWithSkuDetails.postValue(it) }
                if (isShowErrorToast) {
                    showToast(R.string.google_play_BILLING_UNAVAILABLE)
                }
            }
            BillingClient.BillingResponseCode.DEVELOPER_ERROR->{
                if (isShowErrorToast) {
                    showToast(R.string.google_play_DEVELOPER_ERROR)
                }
            }
            BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED->{
                if (isShowErrorToast) {
                    showToast(R.string.google_play_ITEM_ALREADY_OWNED)
                }
            }
            BillingClient.BillingResponseCode.ITEM_UNAVAILABLE->{
                if (isShowErrorToast) {
                    showToast(R.string.google_play_ITEM_UNAVAILABLE)
                }
            }
            BillingClient.BillingResponseCode.ERROR->{
                if (isShowErrorToast) {
                    showToast(R.string.google_play_ERROR)
                }
            }
            BillingClient.BillingResponseCode.USER_CANCELED->{
                if (isShowErrorToast) {
                    showToast(toText(R.string.Settings_DelegationRevocation))
                }
            }
            BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE->{
                if (isShowErrorToast) {
                    showToast(R.string.google_play_USER_CANCELED)
                }
            }
            BillingClient.BillingResponseCode.SERVICE_TIMEOUT->{
                if (isShowErrorToast) {
                    showToast(R.string.App_NetworkLinkTimeout)
                }
            }
            BillingClient.BillingResponseCode.SERVICE_DISCONNECTED->{
                // Stops once reGetNum has reached 3 and shows the network error text followed by
                // the numeric code; below that it counts the attempt and connects again without
                // any toast.
                if (reGetNum >= 3) {
                    if (isShowErrorToast) {
                        showToast("${toText(R.string.Error_NetworkError)}  ${billingResult.responseCode}")
                    }
                    return
                }
                reGetNum++
                billingClient.startConnection(this)
                LogUtil.e("BillingLifecycle", "PayUtil.onBillingServiceDisconnected 513 : 服務器斷開了連接")
                return
            }
            else->{
                // Any code not matched above lands here, and its number is shown so the cases can
                // be told apart.
                if (isShowErrorToast) {
                    showToast("${toText(R.string.Error_NetworkError)}  ${billingResult.responseCode}")
                }
            }
        }
    }


    /**
     * Called by the library when an established connection drops. It shares the reGetNum count
     * with the setup branch; once the count reaches 3 the toast shows 100 in place of a response
     * code, and nothing reconnects until onResume or launchBillingFlow does.
     */
    override fun onBillingServiceDisconnected() {
        Log.d(TAG, "onBillingServiceDisconnected")
        // Reconnect right away, at most 3 times.
        if (reGetNum >= 3) {
            if (isShowErrorToast) showToast("${toText(R.string.Error_NetworkError)}  100")
            return
        } else reGetNum++
        billingClient.startConnection(this)
        LogUtil.e("BillingLifecycle", "PayUtil.onBillingServiceDisconnected 513 : 服務器斷開了連接")
    }

    /**
     * Queries the [SkuDetails] of the configured products, or of the built-in SKU list
     * when no config is loaded.
     */
    fun querySkuDetails() {
        Log.d(TAG, "querySkuDetails")
        // The fixed list is used only when the config, its result or its product list is null; an
        // empty config list gives an empty query, because ?: replaces only null.
        val ids = Config.getConfig()?.result?.android_products?.map {
            it.id
        } ?: listOf(
            "us.cue.pay1","us.cue.pay3","us.cue.pay5","us.cue.pay10",
            "us.cue.pay15","us.cue.pay30","us.cue.pay40","us.cue.pay60",
            "us.cue.pay95","us.cue.vip32","us.cue.vip90","us.cue.vip180",
            "us.cue.vip366")

        // IDs are appended to what coinsList already holds; its size is read later as the expected
        // count in the response log.
        coinsList.addAll(ids)

        // Only the INAPP type is queried, so subscription SKUs are not returned by this query.
        val params = SkuDetailsParams.newBuilder()
                .setType(BillingClient.SkuType.INAPP)
                .setSkusList(coinsList).build()
        Log.i(TAG, "querySkuDetailsAsync")
        billingClient.querySkuDetailsAsync(params, this)
    }

    /**
     * Receives the SkuDetails requested in [querySkuDetails].
     */
    override fun onSkuDetailsResponse(
            billingResult: BillingResult, skuDetailsList: MutableList<SkuDetails>?
                                     ) {
        val responseCode = billingResult.responseCode
        val billingResultDebugMessage = billingResult.debugMessage
        when (responseCode) {
            BillingClient.BillingResponseCode.OK -> {
                try {
                    LogUtil.e("BillingLifecycle", "onBillingSetupFinished 58 : " + skuDetailsList.toJson())
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // Read only by the log message below.
                val expectedSkuCount = coinsList.size
                // A null or empty answer posts an empty list, so observers do not keep a list from
                // an earlier query.
                if (skuDetailsList == null || skuDetailsList.nullSize() == 0) {
                    skusWithSkuDetails.postValue(emptyList())
                    Log.e(
                            TAG,
                            "onSkuDetailsResponse: " + "Expected $expectedSkuCount, " + "Found null SkuDetails. Check to see if the SKUs you requested are correctly published " + "in the Google Play Console."
                         )
                } else {
                    // Each SkuDetails becomes a bean. A SKU containing vip in any letter case,
                    // e.g. us.cue.VIP90, is typed vip: the number getInt returns for its
                    // description goes to days and day_coin is set to 100. Any other SKU, e.g.
                    // us.cue.pay10, is typed coin, and that number goes to coin instead.
                    skuDetailsList.map {
                        Config.result.AndroidProductsBean().apply {
                            id = it.sku
                            price = it.price
                            type = if(it.sku.lowercase().contains("vip"))"vip".also { desc ->
                                days = it.description.getInt().toString()
                                day_coin = 100
                            } //is days
                            else "coin".also { desc ->
                                coin = it.description.getInt().toString()
                            }//is coin
                        }
                    }.map {
                        // For products whose ID also appears in the loaded config, the config's
                        // desc, days, coin and usd_price replace the store-derived values; id,
                        // price and type keep what the store returned.
                        val configItem = Config.getConfig()?.result?.android_products?.find {item->
                            it.id==item.id
                        }
                        if(configItem!=null) {
                            it.desc = configItem.desc
                            it.days = configItem.days
                            it.coin = configItem.coin
                            it.usd_price = configItem.usd_price
                        }
                        // Orders products by whatever number getInt takes from the store's price
                        // text; sortedBy is stable, so products with equal values keep the store's
                        // order.
                        it
                    }.sortedBy { it.price.getInt() }.let {

                        skusWithSkuDetails.postValue(it)
                    }
                }
            }
            // These codes are not expected for a details query, so they are logged at wtf level.
            // No non-OK branch changes skusWithSkuDetails, so the last posted list stays, and
            // codes not listed here, such as SERVICE_TIMEOUT, match no branch and are dropped.
            BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED,
            BillingClient.BillingResponseCode.USER_CANCELED,
            BillingClient.BillingResponseCode.ITEM_NOT_OWNED,
            BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED, -> {
                Log.wtf(TAG, "onSkuDetailsResponse: $responseCode $billingResultDebugMessage")
            }
            BillingClient.BillingResponseCode.SERVICE_DISCONNECTED,
            BillingClient.BillingResponseCode.BILLING_UNAVAILABLE,
            BillingClient.BillingResponseCode.DEVELOPER_ERROR,
            BillingClient.BillingResponseCode.ERROR,
            BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE,
            BillingClient.BillingResponseCode.ITEM_UNAVAILABLE, -> {
                Log.e(TAG, "onSkuDetailsResponse: $responseCode $billingResultDebugMessage")
            }
        }
    }

    companion object {
        private const val TAG = "BillingLifecycle"

        @Volatile private var INSTANCE: BillingClientLifecycle? = null

        fun getInstance(app: Application): BillingClientLifecycle =
            INSTANCE ?: synchronized(this) {
                INSTANCE ?: BillingClientLifecycle(app).also {
                    INSTANCE = it
                }
            }
    }
    /**
     * Receives the result of every billing flow opened by launchBillingFlow, because create
     * registered this object as the purchases listener.
     */
    override fun onPurchasesUpdated(
            billingResult: BillingResult, purchases: MutableList<Purchase>?
                                   ) {
        val responseCode = billingResult.responseCode
        val debugMessage = billingResult.debugMessage
        Log.d(TAG, "onPurchasesUpdated: $responseCode $debugMessage")
        // An empty list is posted first as a reset; with postValue, only the last value posted
        // before the main thread runs may reach observers.
        purchasesLiveData.postValue(mutableListOf())
        when (billingResult.responseCode) {
            BillingClient.BillingResponseCode.OK -> {
                dismissLoading()
                purchasesLiveData.postValue(purchases)
                // Each purchase gets its own work request, which carries its token under data_key
                // and runs only with a network connection. When the worker asks for a retry,
                // linear backoff waits 10 s, then 20 s, then 30 s, and so on.
                if ((purchases?.nullSize() ?: 0) > 0) {
                    purchases?.forEach {
                        val constraints =
                            Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED)
                                .build()
                        val data = Data.Builder().putString("data_key", it.purchaseToken).build()

                        val mRequest: OneTimeWorkRequest =
                            OneTimeWorkRequestBuilder<UploadOrderIdWorker>()
                                .setConstraints(constraints)
                                .setBackoffCriteria(
                                    BackoffPolicy.LINEAR,
                                    10000,
                                    TimeUnit.MILLISECONDS
                                )
                                .setInputData(data)
                                .build()
                        WorkManager.getInstance(app.applicationContext).enqueue(mRequest)
                    }
                }
            }
            // On cancel, the server is told to drop the pre-order stored in mOrderNo by
            // launchBillingFlow; the reply is not used, because onSuccess is empty.
            BillingClient.BillingResponseCode.USER_CANCELED -> {
                showToast(R.string.Pay_CancelPayment)
                purchasesLiveData.postValue(mutableListOf())
                dismissLoading()
                val observable = getIPost().preOrderCancelWithGoogle(mOrderNo)
                observable.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : NetResult<Any>(INetObserver.NoNetObserver.getInstance()) {
                        override fun onSuccess(result: Any) {

                        }
                    })
                // Handle an error caused by a user cancelling the purchase flow.
            }
            else -> {
                // Every other code also cancels the pre-order. The inner when only picks the
                // message, and a code it does not list shows no toast.
                purchasesLiveData.postValue(emptyList())
                when (billingResult.responseCode) {
                    BillingClient.BillingResponseCode.SERVICE_TIMEOUT -> showToast(
                            "${
                                toText(
                                        R.string.App_NetworkLinkTimeout
                                      )
                            }!"
                                                                                  )
                    BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED ->
                    {
                        showToast(R.string.Google_play_error)
                    }
                    BillingClient.BillingResponseCode.SERVICE_DISCONNECTED -> showToast(R.string.Google_play_connect_error)
                    BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE -> showToast(R.string.Google_play_net_error)
                    BillingClient.BillingResponseCode.BILLING_UNAVAILABLE -> showToast(R.string.Google_play_store_error)
                    BillingClient.BillingResponseCode.ITEM_UNAVAILABLE -> showToast(R.string.Google_play_goods_error)
                    BillingClient.BillingResponseCode.DEVELOPER_ERROR -> toText(R.string.google_play_DEVELOPER_ERROR)
                    BillingClient.BillingResponseCode.ERROR -> showToast("${toText(R.string.Pay_Result4000)}!")//内部错误
                    BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> toText(R.string.Google_play_goods_got_it_error)
                    BillingClient.BillingResponseCode.ITEM_NOT_OWNED -> showToast(R.string.Google_play_goods_not_got_error)
                }
                // Handle any other error codes.
                dismissLoading()
                val observable = getIPost().preOrderCancelWithGoogle(mOrderNo)
                observable.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : NetResult<Any>(INetObserver.NoNetObserver.getInstance()) {
                        override fun onSuccess(result: Any) {

                        }
                    })

            }
        }
    }

    /**
     * Server order number of the purchase in progress. launchBillingFlow sets it before the flow
     * opens and onPurchasesUpdated reads it to cancel; starting another flow replaces it.
     */
    private var mOrderNo=""

    /**
     * Turns error toasts on for the rest of the object's life. If the client is not ready, it only
     * starts a connection and returns without storing the order number, so the caller must call
     * again after connecting.
     */
    fun launchBillingFlow(
            activity: Activity, id: String, orderNo: String,
                         )  {
        isShowErrorToast = true
        if (!billingClient.isReady) {
            Log.e(TAG, "launchBillingFlow: BillingClient is not ready")
            billingClient.startConnection(this)
            return
        }
        this.mOrderNo=orderNo
        // Details for the single SKU are fetched fresh because BillingFlowParams needs a
        // SkuDetails object; the first entry of the answer is the one used.
        val params = SkuDetailsParams.newBuilder()
                .setType(BillingClient.SkuType.INAPP)
                .setSkusList(listOf(id))
                .build()
        billingClient.querySkuDetailsAsync(
                                          params,
            object : SkuDetailsResponseListener{
                override fun onSkuDetailsResponse(
                        result: BillingResult,
                        skuDetailsList: MutableList<SkuDetails>?
                                                 ){
                    val flowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetailsList!![0]).build()
                    val billingResult=billingClient.launchBillingFlow(activity, flowParams)
                    Log.d(
                            TAG,
                            "launchBillingFlow: BillingResponse ${billingResult.responseCode} ${billingResult.debugMessage}"
                         )
                    // If the flow cannot open, the pre-order is cancelled with the orderNo
                    // parameter directly. If it opens, the outcome arrives later through
                    // onPurchasesUpdated.
                    if(billingResult.responseCode!=BillingClient.BillingResponseCode.OK){
                        showToast(R.string.Error_NetworkError)
                        dismissLoading()

                        val observable = getIPost().preOrderCancelWithGoogle(orderNo)
                        observable.subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(object : NetResult<Any>(INetObserver.NoNetObserver.getInstance()) {
                                override fun onSuccess(result: Any) {

                                }
                            })
                    }
                }
            }
                                          )
    }

    /**
     * Consumes a purchase by token so the in-app item can be bought again. callBack receives the
     * library's response code and is never called when the client is not ready.
     */
    fun consumeAsync(
            purchaseToken: String, callBack: (responseCode: Int) -> Unit
                    ) {
        Log.d(TAG, "consumeAsync")
        if (!billingClient.isReady) {
            Log.e(TAG, "launchBillingFlow: BillingClient is not ready")
            return
        }
        val consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build()
        billingClient.consumeAsync(consumeParams, object : ConsumeResponseListener {
            override fun onConsumeResponse(result: BillingResult, purchaseToken: String) {
                val responseCode = result.responseCode
                val resultDebugMessage = result.debugMessage
                Log.d(TAG, "consumeAsync: $responseCode $resultDebugMessage")
                callBack(responseCode)
            }
        })
    }

}
