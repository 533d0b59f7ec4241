/*
 * Builds the coin-purchase bottom sheet. It hides the get-VIP entry for VIP users, sizes text by
 * language, shows the balance, styles the panels, and wires the custom-amount field so that the
 * keyboard showing switches the field into input mode. The product grid is filled from one of two
 * sources. On the google channels, billing SKU details feed a shared list that the adapter redraws
 * on each update. Otherwise a config is fetched inside the activity's main block and an adapter is
 * built once, with its promotions. The dialog reference is read only inside click and posted
 * callbacks, and dismissing the dialog releases the keyboard listener.
 */
package com.zalrorel.winkchat.utils

import android.app.Dialog
import android.util.TypedValue
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.app.tinker.SampleApplicationLike
import com.zalrorel.winkchat.listener.InitView
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.beans.Config.result.AndroidProductsBean
import com.zalrorel.winkchat.model.beans.getConfigFromNet
import com.zalrorel.winkchat.utils.extend.enter
import com.zalrorel.winkchat.utils.extend.setBackgroundEx
import com.zalrorel.winkchat.utils.extend.setOrientationAdapter
import com.zalrorel.winkchat.utils.extend.setShow
import com.zalrorel.winkchat.utils.extend.showToast
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.view.BaseActivity
import com.zalrorel.winkchat.view.fragment.BaseActive
import com.zalrorel.winkchat.view.user.MyWalletActivity.BuyCoinAdapter
import kotlin.jvm.internal.Ref

/**
 * dialog is a shared holder rather than a plain Dialog, so its element can be filled in after
 * construction and still be seen by the callbacks created here.
 */
class BottomPayInitView constructor(val activity: BaseActivity,
                                    val mId: Int,
                                    private val dialog: Ref.ObjectRef<Dialog?>,
                                    private val okListener: () -> Unit
) : InitView {
    override fun initView(dialogView: View) {
        UserManager.getInstance().userInfo?.run {
            if (vip) {
                //充值界面 如果是vip 则不显示获取vip
                dialogView.findViewById<TextView>(R.id.tvGetVip).setShow(false)
            }
        }
        dialogView.findViewById<TextView>(R.id.tvGetVip)
            .setOnClickListener(VipActivityClickListener(dialogView.findViewById<TextView>(R.id.tvGetVip), 500, 500, this))


        if (LanguageManager.isEnglish()) {
            dialogView.findViewById<TextView>(R.id.tvNotEnoughMoneyTip).setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
            dialogView.findViewById<TextView>(R.id.tvGetVip).setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
        } else {
            dialogView.findViewById<TextView>(R.id.tvNotEnoughMoneyTip).setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
            dialogView.findViewById<TextView>(R.id.tvGetVip).setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        }

        // coin is turned into text and then parsed. With no user the text is "null", which
        // toIntOrNull rejects, so the balance falls back to "0" instead of showing null.
        dialogView.findViewById<TextView>(R.id.tvBalance).text = activity.getString(
            R.string.UserInfo_Balance,
            UserManager.getInstance().userInfo?.coin.toString().toIntOrNull() ?: "0")
        // 顶部圆角
        dialogView.findViewById<ConstraintLayout>(R.id.root_buy_coin).background =
            ShapeAndSelectUtil.createShape(activity, "#ffffff-20,20,0,0")
        // 按钮背景
        dialogView.findViewById<TextView>(R.id.tvGetVip).background =
            ShapeAndSelectUtil.createShape(activity, "1-#FFB629-1-17.5")
        //充值界面区域 点击区域
        dialogView.findViewById<LinearLayout>(R.id.llOtherMoney).setBackgroundEx("#F7F7F7-4")
        dialogView.findViewById<LinearLayout>(R.id.llOtherMoney)
            .setOnClickListener(KeyboardClickListener(dialogView.findViewById<LinearLayout>(R.id.llOtherMoney), 500, 500))

        // The watcher is given the whole dialogView, not just the field, so it can reach other
        // views in the sheet.
        dialogView.findViewById<EditText>(R.id.etOtherMoney)
            .addTextChangedListener(PayAmountWatcher(dialogView))
        //输入框处理键盘等
        dialogView.findViewById<EditText>(R.id.etOtherMoney).enter(2, enterListener = PayAmountConfirmAction(this, dialogView))
        // Tapping the outer frame dismisses the sheet. If the dialog reference is still null, the
        // tap does nothing.
        dialogView.findViewById<FrameLayout>(R.id.fl_root_buy_coin).setOnClickListener {
            dialog.element?.let { DialogUtilKt.tryDismiss(it) }
        }
        //键盘显示处理
        val keyboardShowListener = OnKeyBoardShowListener(dialogView) { isShow, _ ->
            dialogView.findViewById<TextView>(R.id.tvOtherMoney).setShow(isShow)
            dialogView.findViewById<ImageView>(R.id.ivOtherMoney).setShow(isShow)
            dialogView.findViewById<ImageView>(R.id.ivOtherCoin).setShow(isShow)
            dialogView.findViewById<TextView>(R.id.tvOtherCoin).setShow(isShow)
            // The field is cleared on every show and hide, so a half-typed amount never outlives a
            // keyboard toggle.
            dialogView.findViewById<EditText>(R.id.etOtherMoney).setText("")
            dialogView.findViewById<LinearLayout>(R.id.llOtherMoney)
                .setBackgroundEx(
                    if (!isShow) {
                        "#F7F7F7-4"
                    } else {
                        "3-#FCBE27-1.5-4-#F7F7F7"
                    }
                )
            (dialogView.findViewById<EditText>(R.id.etOtherMoney)).hint =
                activity.getString(
                    if (isShow) R.string.Wallet_InputIntegerNumMoneyAtLeast30 else R.string
                        .Wallet_InputOtherMoney
                )


        }
        // Posting defers reading dialog.element until after the current work, so a reference set
        // after initView returns can still be found. If the reference is null at that point, no
        // dismiss listener is attached.
        HandlerPool.post {
            dialog.element?.setOnDismissListener {
                keyboardShowListener.destroy()
            }
        }
        //选择充值金额
        if ("google" == UpdateUtil.getChannel() || "google_pro" == UpdateUtil.getChannel()) {


            // The adapter keeps this same list. The observer refills it in place and calls
            // notifyDataSetChanged instead of building a new adapter for each update.
            val products: ArrayList<AndroidProductsBean> = ArrayList<AndroidProductsBean>()
            val adapter = BuyCoinAdapter(products, activity, mId, okListener)
            val mBillingClientLifecycle =
                SampleApplicationLike.get()
                    .getBillingClientLifecycle()
            // The activity is the lifecycle owner, so LiveData stops delivering updates once the
            // activity is destroyed.
            mBillingClientLifecycle.skusWithSkuDetails
                .observe(activity,
                    { skuDetailsResourceList ->
                        products.clear()
                        val list: MutableList<AndroidProductsBean> = ArrayList<AndroidProductsBean>()
                        // Every bean's selection is reset on each update so no cell stays
                        // highlighted from before. Only type "coin" is kept; for example, two coin
                        // items and one other item give two cells.
                        skuDetailsResourceList.forEach { bean ->
                            bean.isSelect = false
                            if (bean.type == "coin") {
                                list.add(bean)
                            }
                        }
                        products.addAll(list)
                        adapter.notifyDataSetChanged()
                    })
            dialogView.findViewById<RecyclerView>(R.id.match_coin_rv)
                .setOrientationAdapter(adapter, 3)
        } else {
            (activity as BaseActive).main {
                getConfigFromNet()?.let { configInfo ->
                    val androidProducts = configInfo.result?.android_products
                    // A config without android_products shows a data-error toast and leaves the
                    // grid empty. A null config skips the whole block without any message.
                    if (androidProducts == null) {
                        showToast(toText(R.string.Error_DataError))
                        return@main
                    }
                    val destination: ArrayList<AndroidProductsBean> = ArrayList<AndroidProductsBean>()
                    androidProducts.forEach {
                        if (it.type == "coin") {
                            destination.add(it)
                        }
                    }
                    val adapter = BuyCoinAdapter(destination, activity, mId, okListener)
                    val bean = configInfo.result
                    // Promotions come from the same config result and may be null.
                    adapter.promotions = bean?.promotions
                    dialogView.findViewById<RecyclerView>(R.id.match_coin_rv)
                        .setOrientationAdapter(adapter, 3)
                }
            }
        }
    }
}
