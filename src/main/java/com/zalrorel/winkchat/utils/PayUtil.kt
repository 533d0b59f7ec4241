/*
 * Drives an in-app purchase from a bottom sheet through to a server-side check, keeping all
 * progress in this singleton's mutable fields. selectPay shows the sheet, where the user may apply
 * either an activity price or a coupon (choosing one clears the other) and pick a pay row. On the
 * google and google_pro channels the confirm button calls getGoogleInfo, which creates a
 * pre-order; actionGooglePay then launches the billing flow and observes purchases. For each
 * purchase it stores the token and ids, and checkOrder posts them; the callback built by
 * getListener handles the result and retries after 3000 ms on INNER_ERROR or an error.
 */
package com.zalrorel.winkchat.utils

import android.app.Activity
import android.app.Dialog
import android.graphics.Paint
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustEvent
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.app.tinker.SampleApplicationLike
import com.zalrorel.winkchat.listener.InitView
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.beans.BaseBean
import com.zalrorel.winkchat.model.beans.GoogleOrderBean
import com.zalrorel.winkchat.model.beans.GooglePayBean
import com.zalrorel.winkchat.model.beans.RCallback
import com.zalrorel.winkchat.model.http.INetObserver
import com.zalrorel.winkchat.model.http.NetResult
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.model.http.retrofit.PostRequest
import com.zalrorel.winkchat.model.http.retrofit.ResponseType
import com.zalrorel.winkchat.utils.extend.click
import com.zalrorel.winkchat.utils.extend.e
import com.zalrorel.winkchat.utils.extend.format
import com.zalrorel.winkchat.utils.extend.isEmpty
import com.zalrorel.winkchat.utils.extend.setShow
import com.zalrorel.winkchat.utils.extend.showToast
import com.zalrorel.winkchat.utils.extend.toColor
import com.zalrorel.winkchat.utils.extend.toSizeSpan
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.view.user.SelectActiveDialog
import com.zalrorel.winkchat.view.user.SelectCouponDialog
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.ExecutorService
import kotlin.jvm.JvmStatic

/**
 * Every field is shared by all callers for the life of the process, so a second selectPay call
 * overwrites the state of the first.
 */
object PayUtil {
    enum class PayType {
        ALI_PAY,
        WX_PAY,
        GOOGLE_PAY
    }

    /**
     * Created on first access to singleThreadExecutor. checkSingleThreadPool runs before the pool
     * is read, and the !! throws a NullPointerException if the pool is still null after that call.
     */
    private val singleThreadExecutorLazy: ExecutorService by lazy {
        ThreadPool.checkSingleThreadPool()
        ThreadPool.singleThreadExecutor!!
    }

    /**
     * Holds the single open pay sheet. selectPay dismisses and clears it before showing a new one,
     * and both the close icon and the Google confirm path clear it.
     */
    private var dialog: Dialog? = null
    private var orderNo = ""
    private var wxActivity: Activity? = null
    /**
     * Read by cancelPayMd to choose between the gold and vip cancel events, so it must be set
     * before the sheet can be closed.
     */
    private var isCoin = true
    /**
     * old_coin defaults to coin.toInt(), which is evaluated at each call, so coin must parse as an
     * Int whenever old_coin is omitted. The listener from getListener is built before the sheet
     * opens, so the same callback serves both the first check and every retry for this purchase.
     */
    fun selectPay(
        activity: Activity,
        id: String,
        coin: String,
        money: String,
        isCoin: Boolean,
        payPositionId: Int,
        active: String = "",
        originalPrice: String = "",
        coupon_num: Int = 0,
        st: Int = 0,
        et: Int = 0,
        old_coin: Int = coin.toInt(),
        usd_price: Float = 0f,
        okListener: () -> Unit
    ) {
        // A previous sheet is closed first, so at most one sheet is held in the dialog field.
        dialog?.apply {
            // errors while dismissing are ignored
            try {
                DialogUtilKt.tryDismiss(this)
            } catch (e: Exception) {
            }
            dialog = null
        }
        // Per-purchase state is reset here, so a coupon chosen in an earlier sheet is not sent
        // with this purchase.
        PayUtil.isCoin = isCoin
        isRetry = false
        couponID = null
        val listener = getListener(activity, okListener)
        dialog = DialogUtil.showBottomDialog(activity, R.layout.dialog_select_pay_by_money, object :
            InitView {
            override fun initView(view: View) {
                // Set when the sheet view is built, so cancelPayMd and checkOrder see the position
                // of the current sheet.
                PayUtil.payPositionId = payPositionId
                useActive = true
                useCoupon = false
                view.findViewById<ImageView>(R.id.ivClose).setOnClickListener {
                    dialog?.let { DialogUtilKt.tryDismiss(it) }
                    // The close icon is the only way to dismiss the sheet without paying, because
                    // setCancelable(false) is applied below; it also sends the cancel events.
                    dialog = null
                    cancelPayMd(activity)
                }
                // The activity price applies only when originalPrice is neither empty nor "0". For
                // example, "" and "0" both give false, and "18" gives true.
                val isActive = !originalPrice.isEmpty() && "0" != originalPrice
                val isCoupon = coupon_num > 0
                useActive = isActive
                view.findViewById<TextView>(R.id.tv_ori).paint.flags = Paint.STRIKE_THRU_TEXT_FLAG
                view.findViewById<TextView>(R.id.tv_active).text = active
                // The currency sign is left off on the google channels, so "18" shows as "18"
                // there and as "¥18" elsewhere.
                view.findViewById<TextView>(R.id.tv_ori).text =
                    "${if ("google" == UpdateUtil.getChannel() || "google_pro" == UpdateUtil.getChannel()) "" else "¥"}$originalPrice"
                view.findViewById<TextView>(R.id.tv_active).setShow(isActive)
                view.findViewById<TextView>(R.id.tv_ori).setShow(isActive)
                view.findViewById<TextView>(R.id.tv_coupon).text = ""
                // useCoupon was set to false just above, so the coupon line always starts hidden.
                view.findViewById<TextView>(R.id.tv_coupon).setShow(useCoupon)
                view.findViewById<LinearLayout>(R.id.ll1).setShow(isCoin)

                view.findViewById<ImageView>(R.id.iv_active_arrow).setShow(isActive)
                //如果没有活动 那么就不能点击
                view.findViewById<TextView>(R.id.tv_active_detail).isEnabled = isActive
                view.findViewById<TextView>(R.id.tv_active_detail).text =
                    if (isActive) active else R.string.RedPacket_NowNoActivity.toText()
                view.findViewById<TextView>(R.id.tv_active_detail).setTextColor(
                    if (isActive) R.color.use_active_coupon.toColor() else R.color.not_use_active_coupon.toColor()
                )
                view.findViewById<ImageView>(R.id.iv_coupon_arrow).setShow(isCoupon)
                //如果没有优惠券 那么就不能点击
                view.findViewById<TextView>(R.id.tv_coupon_detail).isEnabled = isCoupon
                view.findViewById<TextView>(R.id.tv_coupon_detail).setTextColor(
                    if (useCoupon) R.color.use_active_coupon.toColor() else R.color.not_use_active_coupon.toColor()
                )
                // The count shown comes from the user's couponNum in UserManager, while coupon_num
                // only decides whether this row is enabled and shows an arrow.
                view.findViewById<TextView>(R.id.tv_coupon_detail).text =
                    if (isCoupon) R.string.RedPacket_HaveCouponCount.toText()
                        .format(UserManager.getInstance().userInfo?.couponNum).toString() else R.string.RedPacket_NowNoCoupon.toText()
                view.findViewById<TextView>(R.id.tv_active_detail).click {
                    // The dialog opens only when there is an activity. It receives the current
                    // useActive and the st/et window, and reports back whether the activity is
                    // chosen.
                    if (isActive) SelectActiveDialog().show(
                        activity,
                        useActive,
                        st,
                        et,
                        active
                    ) { isUse ->
                        //回调回来现在是否使用活动
                        useActive = isUse
                        if (isUse) {
                            //选择活动支付 活动价格显示
                            couponID = null
                            view.findViewById<TextView>(R.id.tv_active).text = active
                            view.findViewById<TextView>(R.id.tv_ori).text =
                                "${if ("google" == UpdateUtil.getChannel() || "google_pro" == UpdateUtil.getChannel()) "" else "¥"}$originalPrice"
                            view.findViewById<TextView>(R.id.tv_active).setShow(useActive)
                            view.findViewById<TextView>(R.id.tv_ori).setShow(useActive)
                            view.findViewById<TextView>(R.id.tv_active_detail).text = active
                            view.findViewById<TextView>(R.id.tv_active_detail)
                                .setTextColor(R.color.use_active_coupon.toColor())
                            useCoupon = false
                            view.findViewById<TextView>(R.id.tv_coupon_detail).text = if (isCoupon)
                                R.string.RedPacket_HaveCouponCount.toText()
                                    .format(UserManager.getInstance().userInfo?.couponNum).toString() else R.string.RedPacket_NowNoCoupon.toText()

                            view.findViewById<TextView>(R.id.tv_coupon_detail)
                                .setTextColor(R.color.not_use_active_coupon.toColor())
                            view.findViewById<TextView>(R.id.tv_coupon).setShow(false)
                            // For coin purchases, the activity amount coin is shown. The branch
                            // below, where the activity is declined, shows old_coin instead.
                            if (isCoin) {
                                //设置金额
                                view.findViewById<TextView>(R.id.tvCoin).text =
                                    coin + R.string.Common_Coin.toText()
                            }

                        } else {
                            //没选 那么改成普通价
                            view.findViewById<TextView>(R.id.tv_active).setShow(useActive)
                            view.findViewById<TextView>(R.id.tv_ori).setShow(useActive)
                            view.findViewById<TextView>(R.id.tv_active_detail).text =
                                R.string.RedPacket_UnJoinActivity.toText()
                            view.findViewById<TextView>(R.id.tv_active_detail)
                                .setTextColor(R.color.not_use_active_coupon.toColor())
                            if (isCoin) {
                                //设置金额
                                view.findViewById<TextView>(R.id.tvCoin).text =
                                    old_coin.toString() + R.string.Common_Coin.toText()
                            }
                        }

                    }

                }
                view.findViewById<TextView>(R.id.tv_coupon_detail).click {
                    // A null tag or a tag with id 0 counts as no coupon and takes the else branch.
                    SelectCouponDialog().show(activity) { tag ->
                        if (tag != null && tag.id != 0) {
                            //选择优惠券价格显示
                            couponID = tag.id
                            useCoupon = true
                            view.findViewById<TextView>(R.id.tv_coupon_detail).text =
                                R.string.Coupon_AddCoin.toText() + " ${tag.coin} ${R.string.Common_Coin.toText()}"
                            view.findViewById<TextView>(R.id.tv_coupon).setShow(true)
                            view.findViewById<TextView>(R.id.tv_coupon).text =
                                R.string.Coupon_AddPay.toText() + " ${tag.coin} ${R.string.Common_Coin.toText()}"
                            // A coupon and the activity are mutually exclusive, so the activity
                            // price lines are hidden and useActive is cleared.
                            useActive = false
                            view.findViewById<TextView>(R.id.tv_active).setShow(useActive)
                            view.findViewById<TextView>(R.id.tv_ori).setShow(useActive)
                            if (isActive) {
                                view.findViewById<TextView>(R.id.tv_active_detail).text =
                                    R.string.RedPacket_UnJoinActivity.toText()
                                // The base amount old_coin is shown, because the activity amount
                                // no longer applies once a coupon is chosen.
                                if (isCoin) {
                                    //设置金额
                                    view.findViewById<TextView>(R.id.tvCoin).text =
                                        old_coin.toString() + R.string.Common_Coin.toText()
                                }
                            } else {
                                // Without an activity, the label stays at the no-activity text
                                // rather than the declined-activity text.
                                view.findViewById<TextView>(R.id.tv_active_detail).text =
                                    R.string.RedPacket_NowNoActivity.toText()
                            }
                            view.findViewById<TextView>(R.id.tv_active_detail)
                                .setTextColor(R.color.not_use_active_coupon.toColor())
                            view.findViewById<TextView>(R.id.tv_coupon_detail)
                                .setTextColor(R.color.use_active_coupon.toColor())
                        } else {
                            //没选 那么改成普通价
                            useCoupon = false
                            view.findViewById<TextView>(R.id.tv_coupon_detail).text =
                                R.string.RedPacket_HaveCouponCount.toText()
                                    .format(UserManager.getInstance().userInfo?.couponNum).toString()

                            view.findViewById<TextView>(R.id.tv_coupon).setShow(false)
                            // Clearing couponID keeps a deselected coupon from being sent with the
                            // purchase.
                            couponID = null
                            view.findViewById<TextView>(R.id.tv_coupon_detail)
                                .setTextColor(R.color.not_use_active_coupon.toColor())
                        }
                    }
                }
                // For a coin purchase, coin is followed by the coin label. Otherwise it is
                // followed by the Time_Day2 text, and the ll1 row is hidden above.
                view.findViewById<TextView>(R.id.tvCoin).text =
                    coin + if (isCoin) R.string.Common_Coin.toText() else R.string.Time_Day2.toText()
                // On the google channels this text is the bare two-decimal price, and that same
                // text is later sent to getGoogleInfo as the price. Elsewhere "¥" is prefixed, and
                // toSizeSpan gets the range 0..1 and 0.5f.
                view.findViewById<TextView>(R.id.tvMoney).text =
                    if (("google" == UpdateUtil.getChannel() || "google_pro" == UpdateUtil.getChannel())) money.getTwoPointString() else ("¥" + money.getTwoPointString()).toSizeSpan(0..1, 0.5f)
                // On the google channels the second pay row and the pay-mode section are hidden,
                // and the first row is relabelled for Google payment.
                if ("google" == UpdateUtil.getChannel() || "google_pro" == UpdateUtil.getChannel()) {
                    //goole版本直接隐藏掉
                    view.findViewById<LinearLayout>(R.id.llWxPay2).setShow(false)
                    view.findViewById<ImageView>(R.id.ivAliPay2)
                        .setImageResource(R.mipmap.icon_googlepay)
                    view.findViewById<TextView>(R.id.tvAliPay2).text =
                        R.string.Pay_TypeOfGoogle.toText()//谷歌支付
                    view.findViewById<LinearLayout>(R.id.ll_pay_mode).setShow(false)
                    view.findViewById<TextView>(R.id.tv_1).setShow(false)
                }
                // The saved pay_mode defaults to 2. A value of 1 selects llAliPay2, and any other
                // value selects llWxPay2.
                val pay_mode = readSP(SPFileName.CONFIG, "pay_mode", 2)
                if (pay_mode == 1) {
                    view.findViewById<LinearLayout>(R.id.llAliPay2).isSelected =
                        true
                    view.findViewById<LinearLayout>(R.id.llWxPay2).isSelected =
                        false
                } else {
                    view.findViewById<LinearLayout>(R.id.llAliPay2).isSelected =
                        false
                    view.findViewById<LinearLayout>(R.id.llWxPay2).isSelected = true
                }
                // Each row saves its pay_mode value (1 or 2) so that the next sheet opens with the
                // same row selected.
                view.findViewById<LinearLayout>(R.id.llAliPay2).setOnClickListener {
                    writeSP(SPFileName.CONFIG, "pay_mode" to 1)
                    view.findViewById<LinearLayout>(R.id.llAliPay2).isSelected =
                        true
                    view.findViewById<LinearLayout>(R.id.llWxPay2).isSelected =
                        false
                }
                view.findViewById<LinearLayout>(R.id.llWxPay2).setOnClickListener {
                    writeSP(SPFileName.CONFIG, "pay_mode" to 2)
                    view.findViewById<LinearLayout>(R.id.llAliPay2).isSelected =
                        false
                    view.findViewById<LinearLayout>(R.id.llWxPay2).isSelected = true
                }
                view.findViewById<TextView>(R.id.tvOk).click {
                    // The position label is chosen from payPositionId. Ids 15, 32, 84, 85, 24, 25
                    // and 26 have their own labels, and any other id falls to the last label.
                    actionEvent(
                        activity, "pay_gold",
                        "充值入口" - (when (payPositionId) {
                            15 -> "私密卡片"
                            32 -> "语音房间送礼物"
                            84 -> "私密动态"
                            85 -> "发布邀约"
                            24 -> "发起1v1"
                            25 -> "私密视频"
                            26 -> "私密照片"
                            else -> "其他位置"
                        })
                    )

                    payPositionId.toString().e()

                    // Only positions 32 and 6 send an extra confirm event.
                    if (payPositionId == 32) {
                        //语音房间送礼物
                        justFirebaseEvent(activity, "Room_Click_Confirmpayment")
                    } else if (payPositionId == 6) {
                        //充值
                        justFirebaseEvent(activity, "Mywallet_click_confirmpayment")
                    }
                    // Only the google and google_pro channels start a payment from this button. On
                    // other channels it sends only the events above.
                    if (("google" == UpdateUtil.getChannel() || "google_pro" == UpdateUtil.getChannel())) {
                        //谷歌支付
                        //创建订单
                        activity.showLoading()
                        md(isCoin, money, coin, activity, "谷歌支付")
                        // receiverUid and message here are this object's own fields, so whatever
                        // values they hold at this point are passed back into getGoogleInfo.
                        getGoogleInfo(
                            payPositionId,
                            id,
                            view.findViewById<TextView>(R.id.tvMoney).text.toString(),
                            receiverUid,
                            message,
                            activity,
                            usd_price,
                            listener
                        )

                        // The sheet closes as soon as the order request is sent. The result then
                        // arrives through listener, not through the sheet.
                        dialog?.let { DialogUtilKt.tryDismiss(it) }
                        dialog = null
                    }
                }

            }
        })
        // The back key and outside taps cannot dismiss the sheet, so the close icon is the path
        // that runs cancelPayMd.
        dialog?.setCancelable(false)
        dialog?.setOnDismissListener {
        }
    }

    /**
     * The returned callback handles only CHECK_GOOGLE_PAY. Any other response type only dismisses
     * the loading view.
     */
    fun getListener(activity: Activity, okListener: () -> Unit) =
        object : PostRequest.onCallbackListener {
            override fun onResponse(
                type: ResponseType.type?,
                simpleData: String?,
                callback: RCallback?
            ) {
                // The loading view is removed before the result is read, whatever the response
                // type.
                dismissLoading()
                when (type) {
                    ResponseType.type.CHECK_GOOGLE_PAY -> {
                        DialogUtilKt.tryDismiss(googleWaitdialog)
                        // A callback that is not a BaseBean leaves bean null, which ends in the
                        // null branch and only logs.
                        val bean = callback as? BaseBean<*>
                        // The callback stored by checkOrder is cleared on every CHECK_GOOGLE_PAY
                        // response, and a retry stores it again.
                        listener = null
                        when (bean?.result) {
                            true -> {
                                "PayUtil.onResponse 565 : google pay success token=$purchaseToken".e()
                                activity.getString(R.string.Pay_Success).showToast()
                                // googleSussessListener runs before the caller's okListener, and
                                // both run only when the server reports true.
                                googleSussessListener?.invoke()
                                okListener()
                            }
                            false -> {
                                "PayUtil.onResponse 577 : google pay fail token=$purchaseToken des=${bean?.description}".e()
                                // INNER_ERROR is treated as not yet settled: the same check is
                                // repeated after 3000 ms with this callback. The early return
                                // skips clearing googleSussessListener, so it can still run if a
                                // retry succeeds.
                                if (bean?.description == "INNER_ERROR") {
                                    activity.getString(R.string.Pay_Result8000).showToast()
                                    HandlerPool.postDelayed(3000) {
                                        checkOrder(
                                            PayUtil.PayType.GOOGLE_PAY,
                                            activity,
                                            this
                                        )
                                    }
                                    return
                                } else {
                                    activity.getString(R.string.Pay_Result4000).showToast()
                                    // Position 5 also sends a failure event.
                                    if (5 == payPositionId) {
                                        justFirebaseEvent(activity, "VIP_click_paybutton_fail")
                                    }
                                }
                            }
                            else -> {
                                "PayUtil.onResponse 596 : result==null".e()
                            }
                        }
                        // Reached after success, a plain failure or a null result, so any later
                        // purchase starts without a leftover success callback.
                        googleSussessListener = null
                    }
                    else -> {}
                }
            }

            override fun onError(type: ResponseType.type, throwable: Throwable?, arg: String) {
                // The error is passed to PostRequest.onError first, so its own handling runs
                // before the Google retry below.
                PostRequest.onError(type, throwable)
                when (type) {
                    ResponseType.type.CHECK_GOOGLE_PAY -> {
                        DialogUtilKt.tryDismiss(googleWaitdialog)
                        activity.getString(R.string.Pay_Result8000).showToast()
                        // An error on the check is retried after 3000 ms with the same callback,
                        // and there is no limit on the number of retries.
                        HandlerPool.postDelayed(3000) {
                            checkOrder(PayUtil.PayType.GOOGLE_PAY, activity, this)
                        }
                    }
                    else -> {}
                }
            }
        }

    /**
     * Null receiver_uid or message is stored as an empty string. The pre-order request runs on the
     * io scheduler, and its result is delivered on the main thread.
     */
    fun getGoogleInfo(
        payPositionId: Int,
        id: String,
        price: String,
        receiver_uid: String? = "",
        message: String? = "",
        activity: Activity,
        usd_price: Float? = 0f,
        listener: PostRequest.onCallbackListener
    ) {
        receiverUid = receiver_uid ?: ""
        PayUtil.message = message ?: ""
        iPost.preOrderCreateWithGoogle(
            id,
            price
        ).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetResult<GoogleOrderBean>(INetObserver.NoNetObserver.getInstance()) {
                // The pre_order_no from the server becomes googleOrderNo. It is sent with the
                // billing flow, later used as the Adjust order id, and sent with the server check.
                // A null value is passed to the billing flow as "".
                override fun onSuccess(bean: GoogleOrderBean) {
                    //成功回调
                    googleOrderNo = bean.pre_order_no

                    actionGooglePay(
                        payPositionId,
                        id,
                        activity,
                        listener,
                        GooglePayBean(),
                        googleOrderNo ?: "",
                        usd_price
                    )
                }
            })


    }

    /**
     * googleOrderNo and the fields below keep state between launching the billing flow, the server
     * check and its retries. checkOrder reads them rather than taking them as arguments.
     */
    private var googleOrderNo: String? = null
    private var listener: PostRequest.onCallbackListener? = null
    private var googleSussessListener: (() -> Unit)? = null
    private var googleWaitdialog: Dialog? = null
    /**
     * activity must be an AppCompatActivity, because the cast below throws ClassCastException for
     * any other type. The wait dialog cannot be cancelled and stays until the purchases observer
     * fires or the check result dismisses it.
     */
    internal fun actionGooglePay(
        payPositionId: Int,
        id: String,
        activity: Activity,
        listener: PostRequest.onCallbackListener?,
        googlePayBean: GooglePayBean,
        orderNo: String,
        usd_price: Float? = 0f
    ) {
        LogUtil.e("lllttt", "PayUtil.actionGooglePay 456 : " + id)
        // Any wait dialog still showing is dismissed first, so at most one is held in
        // googleWaitdialog.
        DialogUtilKt.tryDismiss(googleWaitdialog)
        googleWaitdialog = DialogUtil.showLoadingDialog(activity)
        googleWaitdialog?.setCancelable(false)
        val activity = activity as AppCompatActivity
        //开启支付
        SampleApplicationLike.get().billingClientLifecycle
            .launchBillingFlow(activity, id, orderNo)
        //支付结果回调
        SampleApplicationLike.get().billingClientLifecycle.purchasesLiveData.observe(activity,
            Observer { purchases ->
                googleWaitdialog?.dismiss()
                // Each purchase in the list overwrites the shared fields and then starts its own
                // check, so every check reads the values of the purchase that started it.
                for (purchase in purchases) {
                    payId = id
                    purchaseToken = purchase.purchaseToken
                    // The GooglePayBean comes from the caller. When it has no access_token, an
                    // empty string is sent.
                    accessToken = googlePayBean.access_token ?: ""
                    PayUtil.payPositionId = payPositionId
                    checkOrder(PayUtil.PayType.GOOGLE_PAY, activity, listener)
                    val adjustEvent = AdjustEvent("ADJUST_EVENT_TOKEN")
                    // Revenue is usd_price in USD, for example 4.99f gives 4.99 USD, and a null
                    // usd_price gives 0.0. The callback parameter uses usd_price.toString(), which
                    // is the text "null" for a null value.
                    adjustEvent.setRevenue(usd_price?.toDouble() ?: 0.0, "USD")
                    adjustEvent.setOrderId(googleOrderNo)
                    adjustEvent.addCallbackParameter("in-App", usd_price.toString())
                    Adjust.trackEvent(adjustEvent)
                }
            })
    }

    private var purchaseToken = ""
    private var accessToken = ""
    private var message = ""
    private var receiverUid = ""
    private var payId: String = ""
    private var isRetry = false

    /**
     * Only GOOGLE_PAY sends a request; every other type returns without doing anything. The shared
     * fields must already be set, which actionGooglePay does just before its call.
     */
    @JvmStatic
    fun checkOrder(payType: PayType, activity: Activity, listener: PostRequest.onCallbackListener?) {
        when (payType) {
            PayType.GOOGLE_PAY -> {
                activity.showLoading(activity.getString(R.string.Pay_Result8000))
                // The callback is saved in the listener field, and the result handler clears that
                // field again.
                PayUtil.listener = listener
                PostRequest.checkGooglePay(
                    payId,
                    purchaseToken,
                    accessToken,
                    payPositionId,
                    receiverUid,
                    message,
                    googleOrderNo,
                    listener
                )

            }
            else -> {
            }
        }
    }

    /**
     * Only clears the stored callback; no order state is reset.
     */
    @JvmStatic
    fun wxError() {
        listener = null
    }

    /**
     * Set by selectPay and actionGooglePay. It is read by cancelPayMd, by checkOrder and by the
     * result handler, which uses position 5 for the failure event.
     */
    private var payPositionId = 0

    /**
     * isCoin chooses the event: pay_gold records coin under jinbi, and pay_vip records the same
     * coin argument under vipshijian. A missing user name or id is sent as an empty string.
     */
    fun md(isCoin: Boolean, money: String, coin: String, activity: Activity, payChannel: String) {
        if (isCoin) {
            actionEvent2(
                activity,
                "pay_gold",
                "jiage" - money,
                "jinbi" - coin,
                "yonghuming" - (UserManager.getInstance().userInfo?.name ?: ""),
                "yonghuid" - (UserManager.getInstance().userId ?: ""),
                "chongzhifangshi" - payChannel,
                "yingyongqudao" - (UpdateUtil.getChannel())
            )
        } else {
            actionEvent2(
                activity,
                "pay_vip",
                "jiage" - money,
                "vipshijian" - coin,
                "yonghuming" - (UserManager.getInstance().userInfo?.name ?: ""),
                "yonghuid" - (UserManager.getInstance().userId ?: ""),
                "chongzhifangshi" - payChannel,
                "yingyongqudao" - (UpdateUtil.getChannel())
            )
        }
    }

    /**
     * 语音房间送礼物和充值
     */
    @JvmStatic
    fun cancelPayMd(activity: Activity) {
        // Only positions 32 and 6 send an extra failure event, and the cancel event below is sent
        // for every position.
        when (payPositionId) {
            32 -> {
                justFirebaseEvent(activity, "Room_Click_Confirmpayment_fail")
            }
            6 -> {
                justFirebaseEvent(activity, "Mywallet_click_confirmpayment_fail")
            }
        }
        actionEvent2(
            activity,
            if (isCoin) "cancle_pay_gold" else "cancle_pay_vip"
        )
    }
    /**
     * Holds the chosen coupon id. It is null whenever no coupon is selected or the activity price
     * is chosen.
     */
    private var couponID: Int? = null
    private const val googlePayTokensKey = "googlePayTokens"
    private var useCoupon = false
    /**
     * The activity and coupon choices are only ever set as a pair of opposites: choosing one
     * clears the other.
     */
    private var useActive = true

    /**
     * Reading this property triggers the lazy pool setup above on first use.
     */
    val singleThreadExecutor get() = singleThreadExecutorLazy
}
