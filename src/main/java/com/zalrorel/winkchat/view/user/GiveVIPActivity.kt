/*
 * Lets the user give a VIP product to a friend. It shows the config's cvip products in a grid and
 * tracks the chosen product, friend and payment method. Once the user confirms, it buys the VIP
 * through a server call with an optional message. The friend comes back as a result from a
 * selection screen and is shown in the avatar, name and ID views, and the remove button clears
 * both. A second payment path and a refresh method use the bean field instead of selectedVipBean,
 * and VipListObserver calls that refresh method.
 */
package com.zalrorel.winkchat.view.user

import android.content.Intent
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.beans.Config
import com.zalrorel.winkchat.model.beans.GiveVipItem
import com.zalrorel.winkchat.model.beans.SelectBean
import com.zalrorel.winkchat.model.http.IPost
import com.zalrorel.winkchat.model.http.checkAndGet
import com.zalrorel.winkchat.utils.DialogUtilKt
import com.zalrorel.winkchat.utils.PayUtil
import com.zalrorel.winkchat.utils.ScreenUtil
import com.zalrorel.winkchat.utils.UpdateUtil
import com.zalrorel.winkchat.utils.actionEvent
import com.zalrorel.winkchat.utils.checkBrowser
import com.zalrorel.winkchat.utils.main
import com.zalrorel.winkchat.utils.minus
import com.zalrorel.winkchat.utils.showLoading
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.asArrayList
import com.zalrorel.winkchat.utils.extend.format
import com.zalrorel.winkchat.utils.extend.getSplitFirst
import com.zalrorel.winkchat.utils.extend.isEmpty
import com.zalrorel.winkchat.utils.extend.jumpForResult2
import com.zalrorel.winkchat.utils.extend.loadUrlNew
import com.zalrorel.winkchat.utils.extend.setBackgroundEx
import com.zalrorel.winkchat.utils.extend.setOrientationAdapter
import com.zalrorel.winkchat.utils.extend.setShow
import com.zalrorel.winkchat.utils.extend.setTheWidth
import com.zalrorel.winkchat.utils.extend.setViewClick
import com.zalrorel.winkchat.utils.extend.showToast
import com.zalrorel.winkchat.utils.extend.toDimen
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.BaseActivity
import com.zalrorel.winkchat.view.SelectGiveVipActivity
import com.lt.ltviewsx.lt_recyclerview.BaseAdapterOneType
import com.lt.ltviewsx.lt_recyclerview.BaseLtViewHolder
import com.lt.ltviewsx.lt_recyclerview.ViewFind
import kotlinx.android.synthetic.main.activity_give_vip.*
import kotlinx.android.synthetic.main.item_coin_buy_vip.*

class GiveVIPActivity : BaseActivity() {

    // Product read by pay() and replaced by flushView. It is kept apart from selectedVipBean,
    // which the give button reads.
    private var bean: Config.result.AndroidProductsBean? = null
    // Product picked in the grid. initRv sets it to the first cvip product, so it is null only
    // when the config lists none.
    var selectedVipBean: Config.result.AndroidProductsBean? = null

    // Chosen friend. Null means nobody is selected, which blocks giving, and the picker then opens
    // with no preset.
    var userBean: GiveVipItem? = null

    //1 支付宝  2 微信  3 google  4 paypal
    var payMode = -1
    // Sets the message box background and title first, then builds the product grid before wiring
    // the pay and friend controls.
    override fun monCreate(savedInstanceState: Bundle?) {
        super.monCreate(savedInstanceState)
        et.setBackgroundEx( "#F7F7F7-4")

        tvTitle.text = getString(R.string.VIP_GiveVip)
        initRv()
        initView()
    }


    private fun initView() {
        tvGive.setBackgroundEx(
            "#FFD8A1,#F3BD72,0-20")
        // The channel decides the default pay mode. Google builds hide the Alipay, WeChat and
        // PayPal rows and start at 3, and the others start at Alipay (1). The Google row is hidden
        // in both branches.
        if (UpdateUtil.getChannel() == "google" || UpdateUtil.getChannel() == "google_pro") {
//            如果是谷歌包
            aliPay.visibility = View.GONE
            WxPay.visibility = View.GONE
            paypal.visibility = View.GONE
            line3.setShow(false)
            line4.setShow(false)
            iv_google.setImageResource(R.mipmap.icon_select_pay)
            payMode = 3
            googlePay.visibility = View.GONE//隐藏谷歌支付
        } else {
//           非谷歌
            googlePay.visibility = View.GONE//隐藏谷歌支付
            iv_ali.setImageResource(R.mipmap.icon_select_pay)
            payMode = 1
        }



        // The three pay rows act as a radio group. Each one marks its own icon, clears the other
        // two and stores its code in payMode.
        aliPay.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                if (v == null) uploadNullPointerException()
                iv_ali.setImageResource(R.mipmap.icon_select_pay)
                iv_wx.setImageResource(R.mipmap.icon_unselect_pay)
                iv_paypal.setImageResource(R.mipmap.icon_unselect_pay)
                payMode = 1
            }
        })
        WxPay.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                if (v == null) uploadNullPointerException()
                iv_ali.setImageResource(R.mipmap.icon_unselect_pay)
                iv_wx.setImageResource(R.mipmap.icon_select_pay)
                iv_paypal.setImageResource(R.mipmap.icon_unselect_pay)
                payMode = 2
            }
        })

        paypal.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                if (v == null) uploadNullPointerException()
                iv_ali.setImageResource(R.mipmap.icon_unselect_pay)
                iv_wx.setImageResource(R.mipmap.icon_unselect_pay)
                iv_paypal.setImageResource(R.mipmap.icon_select_pay)
                payMode = 4
            }
        })

        // Giving needs both a product and a friend, and each missing one shows its own toast and
        // stops. The purchase runs only after the user accepts the tip dialog.
        tvGive.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                if (v == null) uploadNullPointerException()
                val data = selectedVipBean
                // run shows the toast and yields Unit, so return leaves the listener before the
                // friend check.
                data?:return run { R.string.App_LoadDataError.showToast() }
                val item = userBean
                item?: return run {  R.string.VIP_SelectFriend.showToast() }
                // The price fills the first format argument of the confirm text and the days fill
                // the second.
                val msg = getString(R.string.Vip_SureBuyMsg,data.price,data.days)
                DialogUtilKt.showTipsDialogNoTitle(this@GiveVIPActivity, msg, R.string.Live_TipYes.toText()) {
                    main {
                        showLoading()
                        var say = et.text.toString()
                        // An empty message box falls back to the default greeting text, so the
                        // server always gets some message.
                        if (say.isEmpty()) say = getString(R.string.VIP_GiveVipContent)
                        // Sends the product id, friend id and message. The success toast is
                        // reached only after checkAndGet returns.
                        IPost.account_buyVIP(data.id, item.id,say).checkAndGet()
                        R.string.Mall_GiveSuccess.showToast()
                    }
                }

            }
        })


        // Shared by the avatar and the select label. It logs a click event, opens
        // SelectGiveVipActivity and applies the friend that comes back.
        val selectFriendClick = object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                if (v == null) uploadNullPointerException()
                actionEvent(
                    this@GiveVIPActivity,
                    "click_select_friend",
                    "\u70b9\u51fb\u5bf9\u8c61\u6240\u5728\u9875\u9762".minus("\u8d60\u9001\u4f1a\u5458")
                )
                val cls: Class<*> = SelectGiveVipActivity::class.java
                val intent = Intent(this@GiveVIPActivity, cls)
                // Passing the current friend lets the picker start from it. With none, the intent
                // carries no extra.
                userBean?.let {
                    intent.putExtra(SelectGiveVipActivity.SELECT_DATA, it)
                }
                // Null result data or a missing extra leaves userBean null and resets the views
                // the same way ivRemove does.
                jumpForResult2(intent, true) { data ->
                    val giveVipItem: GiveVipItem? = data?.getParcelableExtra(SelectGiveVipActivity.SELECT_DATA)
                    userBean = giveVipItem
                    if (giveVipItem == null) {
                        //清除id
                        ivSelect.setImageResource(R.mipmap.icon_addf)
                        ivRemove.setShow(false)
                        tvName.text = ""
                        tvId.text = ""
                        tvName.setShow(false)
                        tvId.setShow(false)

                    } else {
                        // A picked friend shows their avatar, nick and ID and reveals the remove
                        // button.
                        ivSelect.loadUrlNew(giveVipItem.avatar, false, "true", 0, false, 0, false, false)
                        ivRemove.setShow(true)
                        tvName.text = giveVipItem.nick
                        tvId.text = "ID:" + giveVipItem.id.getSplitFirst(".")
                        tvName.setShow(true)
                        tvId.setShow(true)
                    }

                }
            }
        }
        ivSelect.setOnClickListener(selectFriendClick)
        tvSelect.setOnClickListener(selectFriendClick)
        // Clears the friend, so the give button asks for one again.
        ivRemove.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                if (v == null) uploadNullPointerException()
                userBean = null
                //清除id
                ivSelect.setImageResource(R.mipmap.icon_addf)
                ivRemove.setShow(false)
                tvName.text = ""
                tvId.text = ""
                tvName.setShow(false)
                tvId.setShow(false)
            }

        })
        // 触摸输入框时不让父布局拦截事件，抬起后恢复
        et.setOnTouchListener { v, eve ->
            when (eve.action) {
                MotionEvent.ACTION_DOWN -> {
                    v.parent.requestDisallowInterceptTouchEvent(true)
                }
                MotionEvent.ACTION_UP -> {
                    v.parent.requestDisallowInterceptTouchEvent(false)

                }
            }
            // Returning false leaves the event unconsumed, so the text box still gets its normal
            // touch handling.
            false
        }
    }


    /**
     * 支付
     */
    private fun pay() {
        //如果没有选择支付方式
        //如果没有选择好友
        //没有选择会员
        if (payMode < 0) {
            R.string.Pay_SelectPay.showToast()
            return
        } else if (userBean == null) {
            R.string.VIP_SelectFriend.showToast()
            return
        } else if (bean == null) {
            // Checks run in order: pay method, then friend, then product. A missing product
            // returns without a toast, unlike the two cases above.
            return
        }
        // Built up front but handed only to the Google branch. Its block shows the success toast.
        val listener = PayUtil.getListener(this) {
            R.string.Mall_GiveSuccess.showToast()
        }

        var say = et.text.toString()
        // Same fallback as the give button: an empty box sends the default greeting.
        say = if (say.isEmpty()) getString(R.string.VIP_GiveVipContent) else say

        // Modes 1 to 3 each call PayUtil.md with the product price and a method label. Only mode 3
        // then starts the Google purchase with product id, price, friend id, message and USD
        // price.
        if (payMode == 1) {
            this.showLoading()
            PayUtil.md(false, bean!!.price, "0", this, getString(R.string.Pay_TypeOfAlipay))
        } else if (payMode == 2) {
            // WeChat pay needs the app installed. Without it a toast is shown and the method
            // returns before any loading starts.
            if (!checkBrowser("com.tencent.mm")) {
                getString(R.string.Pay_InstallWechatClientTip).showToast()
                return
            }
            this.showLoading()
            PayUtil.md(false, bean!!.price, "0", this, getString(R.string.Invite_Wechat))


        } else if (payMode == 3) {
            this.showLoading()
            PayUtil.md(false, bean!!.price, "0", this, getString(R.string.Pay_TypeOfGoogle))
            PayUtil.getGoogleInfo(
                29,
                bean!!.id,
                bean?.price?:"",
                userBean!!.id,
                say,
                this,
                bean?.usd_price?.toFloat(),
                listener
            )
        } else if(payMode==4){
            // PayPal gets the product's days rather than its id or price. The success toast shows
            // only when the callback reports true.
            VIPDialog.paypalPay(this, bean!!.days, userBean!!.id,say) {
                //成功后处理
                if (!it) return@paypalPay
                R.string.Mall_GiveSuccess.showToast()
            }
        }


    }

    // Only cvip products are listed. The first one is preselected both as the SelectBean flag and
    // in selectedVipBean, so the highlighted cell matches what the give button sends. A missing
    // config or product list leaves the grid unset and selectedVipBean null.
    private fun initRv() {
        val configValue = Config.getConfigValue()
        configValue?.run {
            android_products?.run {
                val datas = filter { it?.type == "cvip" }
                selectedVipBean = datas.firstOrNull()
                // Fits three cells across: screen width minus dp20, split in three, minus dp18 per
                // cell. For example, with 1080px width, dp20 = 60 and dp18 = 54, this gives (1080
                // - 60) / 3 - 54 = 286.
                val spanWidth =
                    ((ScreenUtil.getScreenWidth(this@GiveVIPActivity) - R.dimen.dp20.toDimen()) / 3 - R.dimen.dp18.toDimen()).toInt()
                rv.setOrientationAdapter(
                    object :
                        BaseAdapterOneType<SelectBean<Config.result.AndroidProductsBean>>(
                            datas.mapIndexed { index, bean ->
                                SelectBean(
                                    index == 0,
                                    bean
                                )
                            }.asArrayList(), R.layout.item_coin_buy_vip
                        ) {
                        override fun setData(
                            v: ViewFind,
                            b: SelectBean<Config.result.AndroidProductsBean>?,
                            i: Int,
                            h: BaseLtViewHolder
                        ) {
                            val bean = b as SelectBean<Config.result.AndroidProductsBean>
                            (v.view setTheWidth spanWidth)

                            v.tvItemVipDays.text =
                                R.string.VIP_Duration.format(bean.t.days)
                            v.tvItemCoin.text = bean.t.price

                            // The selected flag drives the cell's selected state, which its
                            // background can reflect.
                            v.view.isSelected = bean.isSelect

                            // Tapping a cell moves the single selection there, updates
                            // selectedVipBean and redraws every cell so the old highlight clears.
                            setViewClick(h) { index ->
                                selectedVipBean = list[index].t
                                list.forEach { it.isSelect = false }
                                list[index].isSelect = true
                                notifyDataSetChanged()
                            }
                        }
                    }
                )
            }
        }
    }


    /**
     * 刷新界面
     */
    internal fun flushView(androidProducts: MutableList<Config.result.AndroidProductsBean>) {
        // With more than one product, the first is marked selected and becomes bean. With exactly
        // one or none, no flag is set and bean keeps its previous value.
        if (androidProducts.size > 1) {
            androidProducts.forEachIndexed { index, _ ->
                androidProducts[index].isSelect = index == 0
            }
            bean = androidProducts[0]
        }

        // Replaces the grid's adapter, so the cvip cells built by initRv are no longer shown.
        rv.setOrientationAdapter(
            VIPDialog.VIPAdapter(
                androidProducts, { it ->
                    androidProducts[it].isSelect = true
                    findViewById<RecyclerView>(R.id.rv).adapter?.notifyDataSetChanged()
                    bean = androidProducts[it]
                }
            )
        )
    }

    override fun getLayoutId() = R.layout.activity_give_vip


}
