/*
 * Runs the VIP purchase flow: it lists VIP products, tracks the chosen product and payment mode,
 * starts a payment and then re-checks VIP status. The shared fields bean, payMode, vipData and
 * isOpened live on this singleton, so every screen that uses it shares one selection. getVipInfo
 * is called first without a dialog to record the current expiry, and then again with the dialog
 * after payment to compare against it. flushView and VIPAdapter keep one product selected and
 * mirror it into bean. pay reads bean and payMode, which initOtherView, the adapter click and the
 * saved preference set beforehand.
 */
package com.zalrorel.winkchat.view.user

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.Paint
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.app.tinker.SampleApplicationLike
import com.zalrorel.winkchat.bus.RxBus2
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.beans.Config
import com.zalrorel.winkchat.model.beans.VipBean
import com.zalrorel.winkchat.model.beans.VipDescBean
import com.zalrorel.winkchat.model.http.NetResult
import com.zalrorel.winkchat.model.http.getIPost
import com.zalrorel.winkchat.utils.DialogUtilKt
import com.zalrorel.winkchat.utils.PayUtil
import com.zalrorel.winkchat.utils.SPFileName
import com.zalrorel.winkchat.utils.ShapeAndSelectUtil
import com.zalrorel.winkchat.utils.UpdateUtil
import com.zalrorel.winkchat.utils.checkBrowser
import com.zalrorel.winkchat.utils.justFirebaseEvent
import com.zalrorel.winkchat.utils.readSP
import com.zalrorel.winkchat.utils.showLoading
import com.zalrorel.winkchat.utils.writeSP
import com.zalrorel.winkchat.utils.actionEvent
import com.zalrorel.winkchat.utils.minus
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.dp
import com.zalrorel.winkchat.utils.extend.format
import com.zalrorel.winkchat.utils.extend.showToast
import com.zalrorel.winkchat.utils.extend.startActivityForResult
import com.zalrorel.winkchat.utils.extend.toDimenInt
import com.zalrorel.winkchat.utils.extend.loadUrl
import com.zalrorel.winkchat.utils.extend.setOrientationAdapter
import com.zalrorel.winkchat.utils.extend.setShow
import com.zalrorel.winkchat.utils.extend.setThePadding
import com.zalrorel.winkchat.utils.extend.setViewClick
import com.zalrorel.winkchat.view.BaseActivity
import com.zalrorel.winkchat.view.iwidget.DownMoveConstraintLayout
import com.zalrorel.winkchat.view.iwidget.RadiusCardView
import com.zalrorel.winkchat.view.web.HtmlActivity
import com.lt.ltviewsx.lt_listener.OnImageViewLoadUrlListener
import com.lt.ltviewsx.lt_recyclerview.BaseAdapterOneType
import com.lt.ltviewsx.lt_recyclerview.BaseLtViewHolder
import com.lt.ltviewsx.lt_recyclerview.ViewFind
import com.lt.ltviewsx.lt_scrollimageview.LtScrollImageView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlin.jvm.JvmStatic

object VIPDialog {
    /**
     * Product chosen for the next pay call; null until flushView or an adapter click sets it, and
     * pay silently returns while it is null.
     */
    private var bean: Config.result.AndroidProductsBean? = null
    /**
     * Set after payment, either by comparing expiries in getVipInfo or directly from the mode 4
     * page result.
     */
    var isOpened: Boolean = false
    /**
     * Baseline expiry recorded by getVipInfo when it is called without a dialog; 0 when the server
     * value is missing or not an integer.
     */
    private var vipData = 0
    // 1: Alipay, 2: WeChat, 3: Google Pay, 4: PayPal
    private var payMode = -1
    /**
     * Both margins are resolved once, when the object is first used, and are read by VIPAdapter
     * for item spacing.
     */
    val dp22 = toDimenInt(R.dimen.dp22)
    val dp10 = toDimenInt(R.dimen.dp10)

    /**
     * Fetches VIP status on the io scheduler and handles it on the main thread; dialog decides
     * whether this call records a baseline or judges a purchase.
     */
    fun getVipInfo(v: View, a: BaseActivity, dialog: Dialog? = null) {
        getIPost().getVipInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : NetResult<VipBean>(a) {
                    override fun onSuccess(result: VipBean) {
                        if (result.isVip) {
                            v.findViewById<TextView>(R.id.tv_open)
                                    .text = a.getString(R.string.Vip_ContractPrivilege)
                        }
                        // Safe calls leave the cached user untouched if there is no manager
                        // instance or no user info.
                        UserManager.getInstance()?.userInfo?.vip = result.isVip
                        // The singleton itself is posted as the event, so subscribers react to its
                        // type rather than to a payload.
                        RxBus2.getInstance().post(this@VIPDialog)
                        if (dialog == null) {
                            // Baseline pass: only stores the expiry, and the dialog stays open
                            // because there is none.
                            vipData = result.expired_at?.toIntOrNull() ?: 0
                        } else {
                            // Judging pass: for example, a baseline of 1000 and a new expiry of
                            // 1030 gives true, while an unchanged expiry gives false.
                            isOpened = (result.expired_at?.toIntOrNull() ?: 0) > vipData
                            DialogUtilKt.tryDismiss(dialog)
                        }
                    }
                })
    }

    /**
     * Picks the product source by channel and then hands the products of type "vip" to flushView.
     */
    private fun initRv(v: View, a: BaseActivity) {
        if (UpdateUtil.getChannel() == "google" || UpdateUtil.getChannel() == "google_pro") {
            // On the two store channels the products come from billing LiveData, so flushView runs
            // again every time that data changes.
            val skusWithSkuDetails = SampleApplicationLike.get().billingClientLifecycle.skusWithSkuDetails
            skusWithSkuDetails.observe(a, object : Observer<List<Config.result.AndroidProductsBean>> {
                override fun onChanged(it: List<Config.result.AndroidProductsBean>?) {
                    // A null emission becomes an empty list, and the adapter is still installed.
                    flushView(it?.filter { item ->
                        item.type == "vip"
                    }?.toMutableList() ?: mutableListOf(), v)
                }
            })
        } else {
            // Other channels read the products once from the cached config.
            val androidProducts = Config.getConfig().result.android_products.filter { item ->
                item.type == "vip"
            }.toMutableList()
            flushView(androidProducts, v)
        }

    }

    /**
     * Binds the product list to the recycler and keeps bean in step with the selected item.
     */
    fun flushView(androidProducts: MutableList<Config.result.AndroidProductsBean>, view: View) {

        // Preselection happens only for more than one product; with one or none, isSelect flags
        // and bean keep whatever they held before.
        if (androidProducts.size > 1) {
            for (i in androidProducts.indices) {
                if (i == 0) {
                    androidProducts[i].isSelect = true
                } else {
                    androidProducts[i].isSelect = false
                }
            }
            view.findViewById<TextView>(R.id.tvBottomContent)
                    .text = androidProducts[0].desc
            bean = androidProducts[0]
        }
        // The adapter clears every isSelect before calling this lambda, so marking the clicked
        // index leaves exactly one item selected.
        view.findViewById<RecyclerView>(R.id.rc).setOrientationAdapter(VIPAdapter(androidProducts) { postion ->
            view.findViewById<TextView>(R.id.tvBottomContent)
                    .text = androidProducts[postion].desc
            androidProducts[postion].isSelect = true
            // A full refresh is needed because both the old and the new selected rows change
            // colour.
            view.findViewById<RecyclerView>(R.id.rc).adapter?.notifyDataSetChanged()
            bean = androidProducts[postion]
            view.context?.let { justFirebaseEvent(it, "VIP_click_VIPpackage") }
        })
    }

    /**
     * Wires the sheet chrome and the payment-mode rows, and restores the last mode the user
     * picked.
     */
    private fun initOtherView(v: View, a: BaseActivity, dialog: Dialog?, type: Int) {
        // Gives the draggable root the dialog it belongs to.
        v.findViewById<DownMoveConstraintLayout>(R.id.root).dialog = dialog
        // Builds the background from ShapeAndSelectUtil's spec string.
        v.findViewById<ImageView>(R.id.ivBackground).background = ShapeAndSelectUtil.createShape(a, "#ffffff-10,10,0,0")
        v.findViewById<RadiusCardView>(R.id.cv).setTopLeft(dp(15))
        v.findViewById<RadiusCardView>(R.id.cv).setTopRight(dp(15))
        // Store channels hide the other payment rows and the dividers, and fix the mode to 3
        // without a choice.
        if (UpdateUtil.getChannel() == "google" || UpdateUtil.getChannel() == "google_pro") {
            v.findViewById<LinearLayout>(R.id.aliPay).setVisibility(View.GONE)
            v.findViewById<LinearLayout>(R.id.WxPay).setVisibility(View.GONE)
            v.findViewById<LinearLayout>(R.id.paypal).setVisibility(View.GONE)
            v.findViewById<View>(R.id.line).setShow(false)
            v.findViewById<View>(R.id.line2).setShow(false)
            v.findViewById<ImageView>(R.id.iv_google).setImageResource(R.mipmap.icon_select_pay)
            v.findViewById<LinearLayout>(R.id.googlePay).setVisibility(View.GONE)
            payMode = 3
        } else {
            v.findViewById<LinearLayout>(R.id.googlePay).setVisibility(View.GONE)
            // The saved mode defaults to 2; any stored value other than 1 or 2 falls through to
            // mode 4.
            val pay_mode = readSP(SPFileName.CONFIG, "pay_mode", 2) as Int
            if (pay_mode == 1) {
                v.findViewById<ImageView>(R.id.iv_ali).setImageResource(R.mipmap.icon_select_pay)
                payMode = 1
            } else if (pay_mode == 2) {
                v.findViewById<ImageView>(R.id.iv_wx).setImageResource(R.mipmap.icon_select_pay)
                payMode = 2
            } else {
                v.findViewById<ImageView>(R.id.iv_paypal).setImageResource(R.mipmap.icon_select_pay)
                payMode = 4
            }
        }
        // Each row click swaps the three selection icons, sets payMode and persists it, so the
        // next initOtherView restores the choice.
        v.findViewById<LinearLayout>(R.id.aliPay).setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v1: View?) {
                // A null view is only reported; the handler still goes on to update the selection.
                if (v1 == null) {
                    uploadNullPointerException()
                }
                v.findViewById<ImageView>(R.id.iv_ali).setImageResource(R.mipmap.icon_select_pay)
                v.findViewById<ImageView>(R.id.iv_wx).setImageResource(R.mipmap.icon_unselect_pay)
                v.findViewById<ImageView>(R.id.iv_paypal).setImageResource(R.mipmap.icon_unselect_pay)
                payMode = 1
                writeSP(SPFileName.CONFIG, "pay_mode" to 1)
            }
        })
        v.findViewById<LinearLayout>(R.id.WxPay).setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v1: View?) {
                if (v1 == null) {
                    uploadNullPointerException()
                }
                v.findViewById<ImageView>(R.id.iv_ali).setImageResource(R.mipmap.icon_unselect_pay)
                v.findViewById<ImageView>(R.id.iv_wx).setImageResource(R.mipmap.icon_select_pay)
                v.findViewById<ImageView>(R.id.iv_paypal).setImageResource(R.mipmap.icon_unselect_pay)
                payMode = 2
                writeSP(SPFileName.CONFIG, "pay_mode" to 2)
            }
        })
        v.findViewById<LinearLayout>(R.id.paypal).setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v1: View?) {
                if (v1 == null) {
                    uploadNullPointerException()
                }
                v.findViewById<ImageView>(R.id.iv_ali).setImageResource(R.mipmap.icon_unselect_pay)
                v.findViewById<ImageView>(R.id.iv_wx).setImageResource(R.mipmap.icon_unselect_pay)
                v.findViewById<ImageView>(R.id.iv_paypal).setImageResource(R.mipmap.icon_select_pay)
                payMode = 4
                writeSP(SPFileName.CONFIG, "pay_mode" to 4)
            }

        })
        // The open button starts payment with the same dialog and type that were passed here.
        v.findViewById<TextView>(R.id.tv_open).setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v1: View?) {
                if (v1 == null) {
                    uploadNullPointerException()
                }
                pay(v, a, dialog, type)
            }
        })
    }

    /**
     * Checks that a mode and a product are set, logs the entry point, and then dispatches on
     * payMode.
     */
    fun pay(v: View, a: BaseActivity, dialog: Dialog?, type: Int) {
        if (payMode < 0) {
            showToast(R.string.Pay_SelectPay)
            return
        }
        if (bean == null) {
            return
        }
        // The event label joins a fixed prefix through minus with a label chosen by type; any type
        // not listed uses the final fallback label.
        actionEvent(a, "pay_VIP", "充值入口".minus(when (type) {
            8 -> "VIP每日领金币"
            30 -> "谁喜欢我"
            96 -> "关注次数达到上限"
            14 -> "卡片滑动次数达到上限"
            15 -> "私密卡片"
            25 -> "私密视频"
            26 -> "私密照片"
            84 -> "私密动态"
            85 -> "发布邀约"
            else -> "其他位置"
        }))
        // The listener re-runs getVipInfo with the dialog, which sets isOpened and dismisses; only
        // mode 3 passes this callback on.
        PayUtil.getListener(a) {
            getVipInfo(v, a, dialog)
        }.let { sendMoneyCallBack ->
            when (payMode) {
                // Shows loading and then hands the price to PayUtil.md together with this mode's
                // channel label.
                1 -> {
                    a.showLoading()
                    PayUtil.md(false, bean!!.price, "0", a, "支付宝")
                }
                2 -> {
                    // If the required client package is not found, the user gets a tip and no
                    // loading or payment is started.
                    if (!checkBrowser(a, "com.tencent.mm")) {
                        a.getString(R.string.Pay_InstallWechatClientTip).showToast()
                        return
                    }
                    a.showLoading()
                    PayUtil.md(false, bean!!.price, "0", a, "微信")
                }
                // Calls PayUtil.md and then getGoogleInfo with the product id, its price (empty
                // when null) and its usd_price, plus the refresh callback.
                3 -> {
                    a.showLoading()
                    PayUtil.md(false, bean!!.price, "0", a, "谷歌支付")
                    PayUtil.getGoogleInfo(type, bean!!.id, bean!!.price ?: "", null, null, a, bean!!.usd_price, sendMoneyCallBack)
                }
                // Pays through a web page opened with the product's days and the current user id;
                // the page result sets isOpened directly, without a status fetch.
                4 -> {
                    val otherUserId = UserManager.getInstance().userId
                    paypalPay(a, bean!!.days, otherUserId) { success ->
                        isOpened = success
                        DialogUtilKt.tryDismiss(dialog)
                    }
                }

            }
        }
    }

    //successListener,成功状态回调
    fun paypalPay(context: BaseActivity, days: String, toUserId: String, msg: String = "", successListener: (Boolean) -> Unit) {
        // The days, the target user and msg are placed into the page address as query parameters.
        val intent = Intent(context, HtmlActivity::class.java).apply {
            putExtra(HtmlActivity.open_url_key, "https://assets.payments.example/h5/pay/buyvip.html?days=${days}&no=$toUserId&msg=$msg")
                    .putExtra(HtmlActivity.def_title_key, "VIP")
        }
        // A null result or a missing isSuccess extra both count as failure, so successListener
        // gets false.
        context.startActivityForResult(intent, true) { result ->
            successListener(result?.getBooleanExtra("isSuccess", false) == true)
        }
    }

    /**
     * Loads the VIP benefit entries and drives the banner, keeping the title and description in
     * step with the visible slide.
     */
    private fun getGetVipList(v: View, a: BaseActivity) {
        getIPost().getVipList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : NetResult<List<VipDescBean>>(a) {
                    override fun onSuccess(result: List<VipDescBean>) {
                        // Null entries are dropped, so banner positions index only real entries.
                        val mutableList = result.filterNotNull()
                        // Each slide shows the entry's big_url image scaled with FIT_CENTER.
                        v.findViewById<LtScrollImageView>(R.id.banner)
                                .init(mutableList.map { it.icon.big_url }, 4000, 1000, R.drawable.banner_fouce, R.drawable.banner_normal, OnImageViewLoadUrlListener { imageView, url ->
                                    //设置图片格式类型
                                    imageView.scaleType = ImageView.ScaleType.FIT_CENTER
                                    //加载图片
                                    imageView.loadUrl(url)
                                })
                        // The position is wrapped by the list size, so with 3 entries position 7
                        // shows entry 1.
                        v.findViewById<LtScrollImageView>(R.id.banner)
                                .setOnScrollListener { position: Int ->
                                    val item = mutableList[position % mutableList.size]
                                    v.findViewById<TextView>(R.id.tvTitle)
                                            .text = item.title
                                    v.findViewById<TextView>(R.id.tvContent)
                                            .text = item.des
                                }
                        // Raises the indicator row so it sits above the bottom of the banner.
                        v.findViewById<LtScrollImageView>(R.id.banner).llIndicator.setThePadding(bottom = dp(25).toInt())
                    }

                })
    }

    /**
     * Opens VIPActivity with the entry type under "mId" and always returns null.
     */
    @JvmStatic
    @JvmOverloads
    fun show(a: BaseActivity, type: Int, openListener: ((Boolean) -> Unit)? = null): Dialog? {
        // The listener is held in a static field of VIPActivity, so a later show call replaces it.
        VIPActivity.openListener = openListener
        a.startActivity(Intent(a, VIPActivity::class.java).apply {
            putExtra("mId", type)
        })
        return null
    }

    /**
     * Binds one product per row; the click clears every selection flag before payListener reports
     * the value that setViewClick provides.
     */
    class VIPAdapter(list: MutableList<Config.result.AndroidProductsBean>, val payListener: (Int) -> Unit) : BaseAdapterOneType<Config.result.AndroidProductsBean>(list, R.layout.item_vip_buy) {
        /**
         * Rebinding reads isSelect, so the row colours follow the list state after each
         * notifyDataSetChanged.
         */
        override fun setData(v: ViewFind, item: Config.result.AndroidProductsBean, position: Int, h: BaseLtViewHolder) {
            (v.getView().layoutParams as ViewGroup.MarginLayoutParams).let { it1 ->
                it1.leftMargin = 0
                // Inner items get only a dp10 right gap, the first item a dp22 left margin and the
                // last a dp22 right margin; a single item gets both.
                it1.rightMargin = dp10
                if (position == 0) {
                    it1.leftMargin = dp22
                }
                if (position == list.size - 1) {
                    it1.rightMargin = dp22
                }
            }
            v.findViewById<TextView>(R.id.tv_day)
                    .text = v.getContext().getString(R.string.VIP_Duration, item.days)
            // The currency symbol is added only outside the two store channels.
            v.findViewById<TextView>(R.id.tv_money)
                    .text = (if (UpdateUtil.getChannel() == "google" || UpdateUtil.getChannel() == "google_pro") "" else "¥") + item.price
            v.findViewById<TextView>(R.id.tv_money_old)
                    .text = (if (UpdateUtil.getChannel() == "google" || UpdateUtil.getChannel() == "google_pro") "" else "¥") + item.old_price
            // The old price and old duration are struck through and shown only when their values
            // are above zero.
            v.findViewById<TextView>(R.id.tv_money_old)
                    .paint.flags = Paint.STRIKE_THRU_TEXT_FLAG
            v.findViewById<TextView>(R.id.tv_money_old)
                    .setShow(item.old_price?.toInt() ?: 0 > 0)
            v.findViewById<TextView>(R.id.tv_day_old)
                    .text = v.getContext().getString(R.string.VIP_Duration, item.old_days)
            v.findViewById<TextView>(R.id.tv_day_old)
                    .paint.flags = Paint.STRIKE_THRU_TEXT_FLAG
            v.findViewById<TextView>(R.id.tv_day_old)
                    .setShow(item.old_days > 0)
            // Coins equal days times day_coin plus vip_coin_on_buy; for example, "30" days at 10 a
            // day plus 100 gives 400.
            v.findViewById<TextView>(R.id.tv_send)
                    .text = format(R.string.Vip_GiveCoins, (item.days.toInt() * item.day_coin) + item.vip_coin_on_buy)

            // The selected row is drawn with the highlight colour, and unselected rows use grey
            // text.
            if (item.isSelect) {
                v.findViewById<LinearLayout>(R.id.ll)
                        .isSelected = true
                v.findViewById<TextView>(R.id.tv_day)
                        .setTextColor(Color.parseColor("#FFB629"))
                v.findViewById<TextView>(R.id.tv_money)
                        .setTextColor(Color.parseColor("#FFB629"))
                v.findViewById<TextView>(R.id.tv_send)
                        .setTextColor(Color.parseColor("#FFB629"))
            } else {
                v.findViewById<LinearLayout>(R.id.ll)
                        .isSelected = false
                v.findViewById<TextView>(R.id.tv_day)
                        .setTextColor(Color.parseColor("#333333"))
                v.findViewById<TextView>(R.id.tv_money)
                        .setTextColor(Color.parseColor("#333333"))
                v.findViewById<TextView>(R.id.tv_send)
                        .setTextColor(Color.parseColor("#666666"))
            }

            // Clearing the flags here lets flushView's lambda mark just the clicked item.
            setViewClick(h) {
                list.forEach {
                    if (it.isSelect) {
                        it.isSelect = false
                    }
                }
                payListener(it)
            }
        }

    }
}
