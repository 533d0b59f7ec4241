/*
 * Shows the goods of one type in a two-currency shop screen. Item IDs from the intent are looked
 * up in the cached config and split into coin-priced and bean-priced lists. Each list becomes a
 * fragment page in a ViewPager with a tab indicator. The bottom bar shows the balance and actions
 * for the currency of the current page, and refreshMoney reloads that balance.
 */
package com.zalrorel.winkchat.view.user

import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.bus.RxBus2
import com.zalrorel.winkchat.event.CoinNumChangedEvent
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.beans.Config
import com.zalrorel.winkchat.model.beans.mall.MallGoodsConfigBean
import com.zalrorel.winkchat.model.http.checkAndGet
import com.zalrorel.winkchat.model.http.getIPost
import com.zalrorel.winkchat.utils.extend.clickJump
import com.zalrorel.winkchat.utils.extend.lazyNONE
import com.zalrorel.winkchat.utils.extend.setShow
import com.zalrorel.winkchat.utils.main
import com.zalrorel.winkchat.view.BaseMergeActivity
import com.zalrorel.winkchat.view.fragment.AvatarFrameFragment
import com.zalrorel.winkchat.view.fragment.BaseGoodFragment
import com.zalrorel.winkchat.view.fragment.ChatBubbleFrameFragment
import com.zalrorel.winkchat.view.fragment.EnterRoomFrameFragment
import com.zalrorel.winkchat.view.fragment.VehicleFrameFragment
import io.reactivex.android.schedulers.AndroidSchedulers
import kotlinx.android.synthetic.main.activity_goods_list_by_type.*
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator

class GoodsListByTypeActivity : BaseMergeActivity() {

    var fragments = ArrayList<BaseGoodFragment>()

    val tabLabels by lazyNONE {
        mutableListOf(getString(R.string.czym_jb), getString(R.string.czym_dz))
    }

    private val goodsType by lazyNONE {
        intent.getIntExtra("goods_type", 0)
    }

    private val goodsUseBean by lazyNONE {
        intent.getIntExtra("goods_use_bean", 0)
    }

    private val goodTypeName by lazyNONE {
        intent.getStringExtra("goods_type_name")
    }

    /**
     * Maps each passed ID to its config entry, then drops IDs with no entry and entries whose type
     * differs from goodsType; with no "good_ids" extra the list is empty.
     */
    private val goodList by lazyNONE {
        (intent?.getIntegerArrayListExtra("good_ids")?.map {
            Config.getConfig().result.itemMap?.get(it)
        } ?: ArrayList()).filter { it != null && goodsType == it.type }
    }

    private val coinGoodList by lazyNONE {
        goodList.filter { it != null && it.coin > 0 }
    }

    /**
     * Bean goods need ccy_kind 1 and a positive ccy_price; an item can appear in both this list
     * and the coin list.
     */
    private val beanGoodList by lazyNONE {
        goodList.filter { it != null && it.ccy_kind == 1 && it.ccy_price > 0 }
    }

    /**
     * Cached bean balance as text; it stays empty until the first currency request in initView has
     * stored a value.
     */
    var beans = ""

    override fun initView() {
        // The first page always holds coin goods, and goodsType chooses the fragment class: 2, 3
        // and 10 get their own fragment with flag 1, and every other type goes to
        // VehicleFrameFragment.
        fragments.add(
            when (goodsType) {
                2 -> {
                    AvatarFrameFragment.getInstance(coinGoodList as ArrayList<MallGoodsConfigBean>, 1)
                }
                3 -> {
                    EnterRoomFrameFragment.getInstance(coinGoodList as ArrayList<MallGoodsConfigBean>, 1)
                }
                10 -> {
                    ChatBubbleFrameFragment.getInstance(coinGoodList as ArrayList<MallGoodsConfigBean>, 1)
                }
                else -> {
                    VehicleFrameFragment.getInstance(coinGoodList as ArrayList<MallGoodsConfigBean>)
                }
            }
        )


        // With goodsUseBean 0 or goodsType 7, the screen keeps only one page, and the tabs shrink
        // to the single name from the intent (empty if absent); otherwise a second, bean-priced
        // page is added.
        if (goodsUseBean == 0 || goodsType == 7) {
            tabLabels.clear()
            tabLabels.add(goodTypeName ?: "")
        } else {
            fragments.add(
                when (goodsType) {
                    2 -> {
                        AvatarFrameFragment.getInstance(beanGoodList as ArrayList<MallGoodsConfigBean>, 0)
                    }
                    10 -> {
                        ChatBubbleFrameFragment.getInstance(beanGoodList as ArrayList<MallGoodsConfigBean>, 0)
                    }
                    else -> {
                        // Every type except 2 and 10, including 3, uses EnterRoomFrameFragment for
                        // the bean page.
                        EnterRoomFrameFragment.getInstance(beanGoodList as ArrayList<MallGoodsConfigBean>, 0)
                    }
                }
            )
        }

        tvMyBag.clickJump<MyPackageActivity>()
        goodsIndicator.navigator = CommonNavigator(this).apply {
            this.scrollPivotX = 0.5f
            adapter = this@GoodsListByTypeActivity.commonNavigatorAdapter()
        }
        ViewPagerHelper.bind(goodsIndicator, goodsVp)
        goodsVp.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                // Each page reports its own currency type, so swiping switches the bottom bar
                // between coin and bean mode.
                changeBottomLayoutStatus(fragments[position].getGoodType())
            }
        })
        goodsVp.adapter = object : FragmentPagerAdapter(supportFragmentManager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getItem(position: Int) = fragments[position]
            // The page count comes from tabLabels, so that list must stay the same size as
            // fragments; after the branch above both hold one or two entries.
            override fun getCount() = tabLabels.size
        }
        // Keeps every page in memory so swiping back does not rebuild the fragments.
        goodsVp.offscreenPageLimit = tabLabels.size

        tvEarnBean.initViewClickListener(this)

        // Starts in coin mode to match the first page, which always lists coin goods.
        changeBottomLayoutStatus(1)

        main {
            // Only stores the bean balance; tvCoinNum shows it after a later switch to the bean
            // page or a refreshMoney(0) call.
            beans = getIPost().account_getCurrency().checkAndGet().toInt().toString()
        }

        RxBus2.getInstance()
            .toObservable(CoinNumChangedEvent::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(coinNumObserver())
    }

    /**
     * 改变底部布局状态
     */
    private fun changeBottomLayoutStatus(type: Int) {
        // Type 0 shows the earn button and bean icon; type 1 shows the coin icon, the coin balance
        // and the top-up label.
        tvEarnBean.setShow(type == 0)
        ivCoinType.setImageResource(if (type == 1) R.mipmap.icon_jinbi2 else R.mipmap.icon_bean)
        main {
            tvCoinNum.text =
                if (type == 1) UserManager.getInstance().userInfo.coin else beans
        }
        tvExchangeBean.text = getString(if (type == 1) R.string.sc_czjb else R.string.sc_dhjd)
        // The type is passed on so the button's action matches the currency now shown.
        tvExchangeBean.bottomClickListener(this, type)
    }

    fun refreshMoney(type: Int) {
        main {
            if (type == 1) {
                // Coin mode reloads the money info, writes the coin and coupon counts back to the
                // shared user info, and then shows the new coin value.
                getIPost().getMyMoneyInfo().checkAndGet().apply {
                    UserManager.getInstance().userInfo?.coin = coin.toString()
                    UserManager.getInstance().userInfo?.couponNum = bonus_num
                }
                tvCoinNum.text = UserManager.getInstance().userInfo.coin
            } else {
                // Any other type reloads the bean balance, caches it in beans and shows it.
                beans = getIPost().account_getCurrency().checkAndGet().toInt().toString()
                tvCoinNum.text = beans
            }
        }
    }

    override fun getLayoutId() = R.layout.activity_goods_list_by_type

    override fun getTopViewIds() = intArrayOf(com.cuechat.voice.group.R.id.ivBack)
}
