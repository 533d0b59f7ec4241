/*
 * Shows the VIP purchase screen: the user's avatar and name, a horizontal list of "cvip" products
 * from Config, and buttons to buy, gift, see orders, read help and open a speed-up card dialog.
 * Choosing a product through selectedVipBean also sets bean, which is what the buy, gift and
 * speed-up actions read. init takes the one-shot openListener from the companion, clears it, and
 * hands it to every buyVip call. It then shows loading, starts getVipInfo through ReStartUtil, and
 * observes VIPExpBean events on RxBus2. showDialog renders a rights popup, and showVipUpLevelAnim
 * decodes an SVGA upgrade effect from a URL.
 */
package com.zalrorel.winkchat.view.user

import android.app.Dialog
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.bus.RxBus2
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.beans.Config
import com.zalrorel.winkchat.model.beans.SelectBean
import com.zalrorel.winkchat.model.beans.VIPDataBean
import com.zalrorel.winkchat.model.beans.VIPExpBean
import com.zalrorel.winkchat.utils.DialogUtil
import com.zalrorel.winkchat.utils.LanguageManager
import com.zalrorel.winkchat.utils.ReStartUtil
import com.zalrorel.winkchat.utils.ScreenUtil
import com.zalrorel.winkchat.utils.actionEvent2
import com.zalrorel.winkchat.utils.showLoading
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.asArrayList
import com.zalrorel.winkchat.utils.extend.loadUrlNew
import com.zalrorel.winkchat.utils.extend.setBackgroundEx
import com.zalrorel.winkchat.utils.extend.setOrientationAdapter
import com.zalrorel.winkchat.utils.extend.toDimen
import com.zalrorel.winkchat.utils.extend.upload
import com.zalrorel.winkchat.view.BaseActivity
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAParser
import io.reactivex.android.schedulers.AndroidSchedulers
import java.net.URL
import kotlinx.android.synthetic.main.dialog_vip_privilege.close
import kotlinx.android.synthetic.main.dialog_vip_privilege.ivIcon
import kotlinx.android.synthetic.main.dialog_vip_privilege.tvDes
import kotlinx.android.synthetic.main.dialog_vip_privilege.tvLastTime
import kotlinx.android.synthetic.main.dialog_vip_privilege.tvTitle
import kotlinx.android.synthetic.main.dialog_vip_speed_up_card.*

class VIPActivity : BaseActivity() {
    // Product the gift, buy and speed-up actions act on; it stays null when Config has no product
    // list, and then the gift and buy clicks do nothing.
    var bean: Config.result.AndroidProductsBean? = null
    var isVip = false//是否是vip
    var selectedVipBean: Config.result.AndroidProductsBean? = null//选中的vip对象
        // The buy and speed-up buttons act on bean: the chosen package is also the one they buy.
        set(value) {
            field = value
            bean = value
        }
    var currNeedDays = 0//当前等级所需时间
    var currVipLevel = 0//当前用户的vip等级

    override fun getLayoutId(): Int {
        return R.layout.activity_vip_new2
    }

    companion object {
        /**
         * 开通vip时传入的回调, init中取出后置空
         */
        var openListener: ((isSpeedUp: (Boolean)) -> Unit)? = null

        @JvmStatic
        fun getVipRes(vip_lvl: Int): Int {
            return when (vip_lvl) {
                1 -> R.mipmap.con_vip1
                2 -> R.mipmap.con_vip2
                3 -> R.mipmap.con_vip3
                4 -> R.mipmap.con_vip4
                5 -> R.mipmap.con_vip5
                else -> 0
            }

        }
    }

    /**
     * 是哪一个进入
     */
    var mId = 5

    override fun monCreate(savedInstanceState: Bundle?) {
        super.monCreate(savedInstanceState)
        init()
    }


    private fun init() {
        // A missing extra falls back to 5, the same value that triggers the "my_vip" event below.
        mId = intent.getIntExtra("mId", 5)
        // Copied into a local before the companion field is cleared, so the click handlers keep
        // the callback while the next screen opened without setting it sees null.
        val listener = openListener
        openListener = null
        if (mId == 5) {
            actionEvent2(
                this,
                "my_vip"
            )
        }
        findViewById<ImageView>(R.id.iv_head).setBackgroundEx("#FFFFFF")
        findViewById<ImageView>(R.id.iv_head).loadUrlNew(UserManager.getInstance().userInfo?.photo?.small_url, false, "true")

        findViewById<TextView>(R.id.tv_name).text = UserManager.getInstance().userInfo?.name

        // A null userInfo or a null vip flag gets the non-VIP color.
        findViewById<TextView>(R.id.tv_name).setTextColor(
            resources.getColor(
                if (UserManager.getInstance().userInfo?.vip == true) {
                    R.color.color_FFAD00
                } else {
                    R.color.color_917452
                }
            )
        )
        //赠送按钮
        findViewById<TextView>(R.id.tvSendVip).setBackgroundEx("1-#F4C079-1-20")
        //开通按钮
        findViewById<TextView>(R.id.tvOpenVip).setBackgroundEx("#FFD8A1,#F3BD72,0-20")
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        // Non-Chinese text gets the smaller size, 12 instead of 15 in dip units.
        findViewById<TextView>(R.id.tvBuyHistory).setTextSize(
            TypedValue.COMPLEX_UNIT_DIP,
            if (LanguageManager.isChinese()) {
                15f
            } else {
                12f
            }
        )
        //订单
        findViewById<TextView>(R.id.tvBuyHistory).setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                // Each action below waits 500 between accepted clicks and returns early whenever
                // needLoginActivityBack is true.
                if (needLoginActivityBack()) {
                    return
                }
                jumpActivity(this@VIPActivity, BuyVIPHistoryActivity::class.java)
            }
        })
        //点击赠送vip
        findViewById<TextView>(R.id.tvSendVip).setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                if (needLoginActivityBack()) {
                    return
                }
                bean?.also {
                    // useVoucher chooses whether true is passed as the extra argument to sendVip.
                    if (it.useVoucher) {
                        sendVip(this@VIPActivity, it, true)
                    } else {
                        sendVip(this@VIPActivity, it)
                    }
                }
            }
        })
        //点击开通vip
        findViewById<TextView>(R.id.tvOpenVip).setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                if (needLoginActivityBack()) {
                    return
                }
                //购买vip
                bean?.also {
                    // The useVoucher flag travels as the third argument, together with the
                    // callback taken from openListener.
                    if (it.useVoucher) {
                        buyVip(this@VIPActivity, it, true, listener)
                    } else {
                        buyVip(this@VIPActivity, it, false, listener)
                    }
                }
            }
        })
        //帮助说明, 图标和文字共用一个监听
        val helpListener = object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                if (needLoginActivityBack()) {
                    return
                }
                // A null view ends the click; otherwise v is passed as both views with zero
                // timings and onPreventClick is called directly.
                VipRuleJumpClickListener(v ?: return, 0, 0, v, false).onPreventClick(v)
            }
        }
        this.findViewById<ImageView>(R.id.ivHelp).setOnClickListener(helpListener)
        this.findViewById<TextView>(R.id.tvHelp).setOnClickListener(helpListener)
        //加速卡说明

        findViewById<TextView>(R.id.tvSpeedUp).clickSuspend {
            if (needLoginActivityBack()) {
                return@clickSuspend
            } else {
                //1.无论是否是vip用户都可以去购买
                DialogUtil.showCenterDialog3(
                    this@VIPActivity,
                    R.layout.dialog_vip_speed_up_card
                ) { _, dialog -> with(dialog) {
                    // When bean is set, flash_days replaces "{0}", with 60 when it is null; when
                    // bean is null, tv keeps its layout text.
                    bean?.let { bean ->
                        getString(R.string.buy_vip_fast_card).replace(
                            "{0}",
                            (bean.flash_days ?: 60).toString()
                        ).also { tv.text = it }
                        tv.setTextColor(resources.getColor(R.color.black))
                        tv.textSize = 13f
                    }
                    val des = SpannableString(getString(R.string.vip_fast_des2));
                    val clickableSpan = object : ClickableSpan() {

                        override fun onClick(p0: View?) {
                            // Taps that arrive while the activity is finishing are ignored;
                            // otherwise the dialog closes before the class is resolved by name and
                            // opened.
                            if (this@VIPActivity.isFinishing) {
                                //不做任何事情
                            } else {
                                dismiss()
                                jumpActivity(
                                    this@VIPActivity,
                                    Class.forName("com.zalrorel.winkchat.view.user.VipFastCardDesActivity")
                                )
                            }
                        }
                    }
                    // The link covers only the last six characters of vip_fast_des2, so every
                    // translation needs at least six characters there, or setSpan throws.
                    des.setSpan(
                        clickableSpan,
                        des.length - 6,
                        des.length,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    vipFast.setBackgroundEx("#DEBB9F,#FFD28A,0-10")
                    //用户是否是加速卡用户
                    val userFlash = (UserManager.getInstance().userInfo?.flash ?: 0) > 0
                    vipTry.setTextColor(resources.getColor(if (userFlash) R.color.white else R.color.black))
                    // Without LinkMovementMethod the ClickableSpan would not receive taps.
                    tvDes.movementMethod = LinkMovementMethod.getInstance()
                    tvDes.text = des
                    tvDes.setTextColor(resources.getColor(R.color.black))
                    vipTry.setBackgroundEx("1-#DEBB9F-1-10")
                    vipFast.text = if (userFlash) {
                        getString(R.string.vip_ok)
                    } else {
                        getString(R.string.buy_now)
                    }
                    // The dialog closes first; a speed-up user just closes it, and anyone else
                    // buys with the activity's current bean, which can be null.
                    vipFast.setOnClickListener {
                        dismiss()
                        if (userFlash) {
                            return@setOnClickListener
                        }
                        buyVip(this@VIPActivity, bean, listener = listener)
                    }

                } }
            }
        }
        //获取数据列表
        val androidProducts = Config.getConfigValue()?.android_products
            ?.filter {
                // Elements are nullable, and a null element has a null type, so only non-null
                // "cvip" products stay.
                it?.type == "cvip"
            }
        // A missing config skips the list and the selection, leaving bean null.
        if (androidProducts != null) {
            val firstBean = androidProducts.firstOrNull()
            findViewById<TextView>(R.id.tvDes).text = firstBean?.desc
            // Goes through the setter, so bean becomes the first product too, matching the item
            // that SelectBean marks as selected.
            selectedVipBean = firstBean

            // Screen width minus dp20, split into three, minus dp18, truncated: with a width of
            // 1080 and the two dimens at 60 and 54, (1080 - 60) / 3 - 54 = 286.
            val margin =
                (((ScreenUtil.getScreenWidth(this@VIPActivity) - R.dimen.dp20.toDimen()) / 3) - R.dimen.dp18.toDimen()).toInt()
            findViewById<RecyclerView>(R.id.rvVipSet)
                .setOrientationAdapter(
                    androidProducts.mapIndexed { index, item -> SelectBean(index == 0, item) }.asArrayList().let { list ->
                        VipProductAdapter(
                            list,
                            R.layout.item_coin_buy_vip,
                            list,
                            R.layout.item_coin_buy_vip,
                            margin,
                            this
                        )
                    },
                    orientation = RecyclerView.HORIZONTAL
                )
        }
        // Loading is shown before the request starts.
        showLoading(this)
        getVipInfo()
        // Events are delivered on the main thread, so VipExpObserver can touch views directly.
        RxBus2.getInstance()
            .toObservable(VIPExpBean::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(VipExpObserver(this, this))
    }

    /**
     * 显示vip升级
     */
    fun showVipUpLevelAnim(
        iv: SVGAImageView,
        text1: String,
        text2: String,
        d: Dialog,
        upEffect: String?,
    ) {
        try {
            // A null or malformed upEffect makes URL throw; the exception is reported through
            // upload and no animation plays.
            SVGAParser(this).decodeFromURL(URL(upEffect), VipUpLevelAnimCompletion(this, iv, text1, text2, d))
        } catch (e: Exception) {
            e.upload()
        }
    }

    /**
     * 获取vip信息
     */
    fun getVipInfo() {
        // The loader runs through ReStartUtil.httpReStart rather than being called directly.
        ReStartUtil.httpReStart(runnable = VipInfoLoader(this@VIPActivity))
    }

    /**
     * 权益 dialog 提示
     */
    fun showDialog(b: VIPDataBean.Rights?) {
        // A null rights item, or an activity that is already finishing, shows nothing.
        if (b == null) {
        } else {
            if (this@VIPActivity.isFinishing) {
            } else {
                // Only types 0 to 3 open the dialog; any other type is ignored.
                when (b.type) {
                    in 0..3 -> {
                        DialogUtil.showCenterDialog4(
                            this,
                            R.layout.dialog_vip_privilege
                        ) { _, dialog -> with(dialog) {
                            close.setOnClickListener {
                                dismiss()
                            }
                            ivIcon.loadUrlNew(b.icon)
                            // A desc longer than 40 characters gets 12sp, one of 26 to 40 gets
                            // 13sp, and shorter or null text gets 15sp.
                            tvDes.setTextSize(
                                TypedValue.COMPLEX_UNIT_SP,
                                when {
                                    b.desc.orEmpty().length > 40 -> 12f
                                    b.desc.orEmpty().length > 25 -> 13f
                                    else -> 15f
                                }
                            )
                            // end_time is read as seconds: under 60 it shows seconds, under 3600
                            // whole minutes, and otherwise whole hours, so 150 gives 2 minutes and
                            // 5400 gives 1 hour.
                            if (!b.end_time.isNullOrEmpty()) {
                                val lastTime = b.end_time?.toLongOrNull()
                                // A non-numeric end_time leaves tvLastTime with its layout text.
                                if (lastTime != null) {
                                    when {
                                        lastTime < 60 -> {
                                            getString(R.string.vip_last).replace(
                                                "{0}",
                                                "${lastTime}"
                                            ) + getString(R.string.second)
                                        }
                                        lastTime < (60 * 60) -> {
                                            getString(R.string.vip_last).replace(
                                                "{0}",
                                                "${lastTime / 60}"
                                            ) + getString(
                                                R.string.minute
                                            )
                                        }
                                        else -> {
                                            getString(R.string.vip_last).replace(
                                                "{0}",
                                                "${lastTime / (60 * 60)}"
                                            ) + getString(
                                                R.string.hour
                                            )
                                        }
                                    }.also { tvLastTime.text = it }
                                }
                            }
                            tvTitle.text = b.title
                            tvDes.text = b.desc
                        } }
                    }
                    else -> {

                    }
                }
            }

        }
    }

}
