/*
 * Shows the wallet screen, or hands off to a web page and closes when the channel is neither
 * "google" nor "google_pro". On those two channels it builds a two-tab pager whose first page is
 * the held BuyCoinF and whose second is a new BuyBeanF. The default_page_key extra, written by
 * Builder, picks the opening tab in initTitle and is read again in initView into mId. A custom
 * notification containing "page.reload" refetches config and redraws the held fragment's coin
 * list. BuyCoinAdapter renders purchasable products with price, struck old price, promotion badge,
 * discount text and an optional package row.
 */
package com.zalrorel.winkchat.view.user

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.beans.Config
import com.zalrorel.winkchat.model.beans.PayPackageBean
import com.zalrorel.winkchat.model.beans.getConfigFromNet
import com.zalrorel.winkchat.utils.LanguageManager
import com.zalrorel.winkchat.utils.StatusBarUtil
import com.zalrorel.winkchat.utils.UpdateUtil
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.e
import com.zalrorel.winkchat.utils.extend.getInt
import com.zalrorel.winkchat.utils.extend.setShow
import com.zalrorel.winkchat.utils.extend.setViewClick
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.utils.main
import com.zalrorel.winkchat.view.BaseActivity
import com.zalrorel.winkchat.view.fragment.NewBaseFragment
import com.zalrorel.winkchat.view.iwidget.LeanTextView
import com.zalrorel.winkchat.view.iwidget.LineTextView
import com.zalrorel.winkchat.view.web.HtmlActivity
import com.lt.ltviewsx.lt_recyclerview.BaseAdapterOneType
import com.lt.ltviewsx.lt_recyclerview.BaseLtViewHolder
import com.lt.ltviewsx.lt_recyclerview.ViewFind
import com.netease.nimlib.sdk.msg.model.CustomNotification
import kotlinx.android.synthetic.main.activity_buy_coin.*
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator

/**
 * 默认显示页面的标识key
 */
const val default_page_key: String = "default_page_key"

class MyWalletActivity : BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_buy_coin
    }

    override fun isUseDefaultTheme(): Boolean {
        return false
    }

    private fun initTitle() {
        // The titles and the fragment array below are paired by index, so their order decides
        // which label names which page.
        val titles = arrayOf(getString(R.string.Info_MyWallet), R.string.czym_dz.toText())

        val commonNavigator = CommonNavigator(this)
        commonNavigator.adapter =
            TitleNavigatorAdapter(
                this,
                titles = titles
            )
        allRankIndicator.navigator = commonNavigator
        ViewPagerHelper.bind(allRankIndicator, vp)


        // buyCoinF is the field instance rather than a fresh one, so showCustomNotification can
        // later refresh the same fragment the pager shows.
        val arrFragment = arrayOf<NewBaseFragment>(buyCoinF, BuyBeanF())
        val adapter = TitlePagerAdapter(
            this,
            arrFragment,
            titles, supportFragmentManager,
            1
        )
        vp.adapter = adapter
        ivBack.setOnClickListener { finish() }

        ivRight.setImageResource(R.mipmap.icon_mingxi)
        ivRight.setVisibility(
            View.VISIBLE
        )
        // Repeat taps inside the listener's 500 interval are swallowed, so a double tap opens the
        // coin detail screen once.
        ivRight.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {

                startActivity(Intent(this@MyWalletActivity, MyCoinDetailActivity::class.java))
            }
        })
        // An intent extra "position" or default page of 1 opens the second tab; any other value keeps the first.
        if (intent.getIntExtra("position", 0) == 1 || intent.getIntExtra(default_page_key, 0) == 1) {
            vp.currentItem = 1
        }


    }

    var mId: Int = 6
    override fun monCreate(savedInstanceState: Bundle?) {
        StatusBarUtil.darkMode(this, true)
        super.monCreate(savedInstanceState)
        // Any channel value other than the two names, including an unexpected one, takes the web
        // path.
        if ((UpdateUtil.getChannel() != "google") && (UpdateUtil.getChannel() != "google_pro")) {
            // Outside the Google Play channels the wallet is shown as a web page
            Intent(this, HtmlActivity::class.java)
                .putExtra(HtmlActivity.open_url_key, "https://assets.wallet.example/h5/pay/buycoin.html")
                .putExtra(HtmlActivity.def_title_key, getString(R.string.Info_MyWallet))
            .let {
                startActivity(it)
            }

            // finish() right after startActivity means back does not return to this screen, whose
            // pager was never built.
            finish()
        } else {
            initTitle()
            initView()
        }
    }

    private fun initView() {
        // Builder writes 0 or 1 under this key. With page 1, mId becomes 1; with page 0, the check
        // below turns it into 6, the same value a missing extra gives.
        mId = intent.getIntExtra(default_page_key, 6)


        // 0 falls back to the default id
        if (mId == 0)
            mId = 6
    }

    /**
     * Builds the launch Intent for this screen. defaultPage stays 0 unless setDefaultPage gets 0
     * or 1, and any other index keeps the earlier value, so setDefaultPage(1).setDefaultPage(5)
     * still sends 1.
     */
    class Builder() {
        private var defaultPage: Int = 0
        fun setDefaultPage(indexOfPage: Int): Builder {
            if (indexOfPage == 0 || indexOfPage == 1) {
                defaultPage = indexOfPage
            }
            return this
        }
        /**
         * The extra is always written, so a Builder-made intent opens the first tab unless page 1
         * was chosen.
         */
        fun build(context: Context): Intent {
            return Intent(
                context,
                MyWalletActivity::class.java
            ).putExtra(default_page_key, defaultPage)

        }
    }


    /**
     * Created along with the activity, so it exists before monCreate calls initTitle and stays the
     * same object while the activity lives.
     */
    val buyCoinF = BuyCoinF()

    /**
     * super runs first, so the base handling still applies; null content or content without
     * "page.reload" triggers nothing more.
     */
    override fun showCustomNotification(message: CustomNotification) {
        super.showCustomNotification(message)
        val sFrom = message.content
        // The server asks for a reload of the coin list
        if (sFrom != null && sFrom.contains("page.reload")) {
            // Inside main, getConfigFromNet is called before showCoinList, and the list is redrawn
            // only while buyCoinF.isAlive() is true.
            main {
                getConfigFromNet()
                if (buyCoinF.isAlive()) {
                    buyCoinF.showCoinList()
                }

            }

        }

    }

    /**
     * Binds each Config.result.AndroidProductsBean to a buycoin_item row. activity, mId and
     * okListener stay reachable as properties of the adapter, which is passed to BuyCoinItemClick
     * on each click.
     */
    class BuyCoinAdapter(
        list: MutableList<Config.result.AndroidProductsBean>,
        val activity: BaseActivity,
        val mId: Int,
        val okListener: (() -> Unit)? = null
    ) : BaseAdapterOneType<Config.result.AndroidProductsBean>(
        list,
        R.layout.buycoin_item
    ) {
        init {
            mId.toString().e()
        }

        /**
         * The setter only derives packagePrice from and_order_id, falling back to Int.MAX_VALUE
         * when that chain yields null.
         */
        var packageBean: PayPackageBean.Pack? = null
            set(value) {
                packagePrice = value?.and_order_id?.getInt() ?: Int.MAX_VALUE
            }
        /**
         * Threshold for the package row in setData; at Int.MAX_VALUE no product id reaches it, so
         * the row stays hidden.
         */
        var packagePrice = Int.MAX_VALUE
        var isHonest: Boolean? = null
        var promotions: List<Config.result.PromotionBean>? = null
        override fun setData(
            viewFind: ViewFind,
            bean: Config.result.AndroidProductsBean,
            position: Int,
            holder: BaseLtViewHolder
        ) {
            viewFind.containerView.apply {
                findViewById<TextView>(R.id.tv1).text = bean.coin
                // "¥" is prefixed only outside the two google channels, so a price of 6 reads "¥6"
                // there and "6" in them.
                findViewById<TextView>(R.id.tv2).text ="${ if (("google" != UpdateUtil.getChannel())&&("google_pro" != UpdateUtil.getChannel())) "¥" else ""}${bean.price}"

                val oldPrice = bean.old_price
                val tv3 = findViewById<LineTextView>(R.id.tv3)
                val ivJiaobiao = findViewById<ImageView>(R.id.iv_jiaobiao)
                val tvZhekou = findViewById<TextView>(R.id.tv_zhekou)
                val tvJiaobiao = findViewById<LeanTextView>(R.id.tv_jiaobiao)
                // The old price counts only when it parses as a float above zero; "0", "" or
                // non-numeric text hides the struck price and both badges.
                if (oldPrice != null && oldPrice.toFloatOrNull() ?: 0f > 0f) {
                    tv3.visibility = View.VISIBLE
                    tv3.text = "${if (("google" != UpdateUtil.getChannel())&&("google_pro" != UpdateUtil.getChannel())) "¥"+bean.old_price else bean.old_price}"
                    tv3.setShowLine(true)
                    ivJiaobiao.visibility = View.VISIBLE
                    // When getPromotionOfId gives null, the badge is still made visible, with null
                    // text and no discount line.
                    getPromotionOfId(bean.promotion_id).let {
                        tvJiaobiao.visibility = View.VISIBLE
                        tvJiaobiao.text = it?.name
                        tvJiaobiao.setmDegrees(-45)
                        if ((it?.discount?.toIntOrNull() ?: 0) > 0) {
                            tvZhekou.visibility = View.VISIBLE
                            // English shows the paid share as a percent, other languages as
                            // tenths: a discount of 20 gives "80%" or "8.0", each followed by the
                            // Pay_Cost text.
                            tvZhekou.text = if (LanguageManager.isEnglish()) "${100 - it!!.discount!!.toInt()}%${R.string.Pay_Cost.toText()}" else "${(100 - it!!.discount!!.toInt()) / 10.0}${R.string.Pay_Cost.toText()}"
                        }
                    }
                } else {
                    tv3.visibility = View.GONE
                    ivJiaobiao.visibility = View.GONE
                    tvZhekou.visibility = View.GONE
                    tvJiaobiao.visibility = View.GONE
                }

                // The background is chosen only here, so a change of isSelect appears once the row
                // is rebound.
                findViewById<RelativeLayout>(R.id.ll).background = resources.getDrawable(
                    if (bean.isSelect) {
                        R.drawable.buycoin_item_background_select
                    } else {
                        R.drawable.buycoin_item_background
                    }
                )

                findViewById<LinearLayout>(R.id.llPackage).apply {
                    // The package row shows when the product id, read as an int, is at least
                    // packagePrice; with packagePrice 100, id 100 shows it and id 99 does not.
                    setShow(!(bean.id.getInt() < packagePrice))
                }
            }
            // Every bind attaches a handler that builds a BuyCoinItemClick for this adapter and
            // invokes it with the click argument.
            setViewClick(holder) { BuyCoinItemClick(this@BuyCoinAdapter).invoke(it) }
        }

        /**
         * Returns the first promotion whose id equals the given id; null promotions, an empty list
         * or no match all give null.
         */
        fun getPromotionOfId(id: String?): Config.result.PromotionBean? {
            return promotions?.let {
                if (it.size > 0) {
                    it.forEach {
                        if (it.id == id) {
                            return@let it
                        }
                    }
                    return@let null
                } else
                    return@let null
            }
        }
    }

}
