/*
 * Shows a shop screen whose goods come from a server config, either as one tab per goods kind or
 * as a single grouped list. Intent extras pick the mode. initView wires the bag, top-up and
 * customer-service buttons, listens on RxBus2 for coin updates and requests the config. Its
 * success calls setData, which fills the pages and labels and then binds the indicator to the
 * ViewPager. fragments and tabLabels are read by setData, the indicator adapter and MallAdapter,
 * so index i of one belongs to index i of the other.
 */
package com.zalrorel.winkchat.view.user

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.util.TypedValue
import android.view.View
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.bus.RxBus2
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.beans.CoinBean
import com.zalrorel.winkchat.model.beans.UserInfo
import com.zalrorel.winkchat.model.beans.mall.MallConfigBean
import com.zalrorel.winkchat.model.http.INetObserver
import com.zalrorel.winkchat.model.http.NetResult
import com.zalrorel.winkchat.model.http.getIPost
import com.zalrorel.winkchat.utils.dismissLoading
import com.zalrorel.winkchat.utils.showBottomPayDialog
import com.zalrorel.winkchat.utils.showLoading
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.getActivity
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.BaseActivity
import com.zalrorel.winkchat.view.fragment.GoodsByGroupFragment
import com.zalrorel.winkchat.view.fragment.GoodsFragment
import com.zalrorel.winkchat.view.iwidget.alphavideoplayer.VideoGiftDownloader
import com.zalrorel.winkchat.view.msg.P2PChatActivity
import com.zalrorel.winkchat.chatRoom.ScaleTransitionPagerTitleView

import com.tencent.bugly.crashreport.CrashReport

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.UIUtil
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator

/**
 * Description: 商城
 */
class MallActivity : BaseActivity() {
    /**
     * Pages for the ViewPager, added only in setData; fragments[i] is the page for tabLabels[i].
     */
    var fragments = arrayListOf<Fragment>()
    /**
     * Its size is the page count for both the indicator and MallAdapter, so it decides how many
     * entries of fragments are read.
     */
    var tabLabels = arrayListOf<String>()
    /**
     * Read from the goodsType extra; setData maps 1 to items, 2 to effects and 3 to gifts.
     */
    private var goodsKind: Int = 1
    /**
     * Only passed on to GoodsByGroupFragment in single-list mode.
     */
    private var isNotifyMessage: Boolean = false
    private var isShowGroup = true // 是否展示分组；
    /**
     * A value of 1 also hides the bag button in initView.
     */
    private var goodsGroupType = 0 //商品种类 0：商城购买，1：背包装备

    override fun monCreate(savedInstanceState: Bundle?) {
        super.monCreate(savedInstanceState)
        initView()
    }

    private fun initView() {

        // A logged-out user is sent to login, and the setup below still runs in either case.
        if (!UserManager.getInstance().isLogin()) {
            UserManager.getInstance().jumpLogin(this)
        }

        // Missing extras give grouped tabs, goods kind 1, no notify flag and shop mode 0.
        isShowGroup = intent.getBooleanExtra("isShowGroup", true)
        goodsKind = intent.getIntExtra("goodsType", 1)
        isNotifyMessage = intent.getBooleanExtra("isNotifyMessage", false)
        goodsGroupType = intent.getIntExtra("goodsGroupType", 0)
        // The bag button shows only in shop mode. Its icon is set above the text only on API 21
        // and later, where Context.getDrawable(int) exists.
        val bagTv = findViewById<TextView>(R.id.tv_right_center).apply {
            visibility = if (goodsGroupType == 1) View.GONE else View.VISIBLE
            text = getString(R.string.Mall_Bag)
            textSize = 9f
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                setCompoundDrawablesWithIntrinsicBounds(
                    null, getDrawable(R.mipmap.icon_bag),
                    null, null
                )
            }
            // Clicks closer than 500 ms are dropped. SINGLE_TOP reuses a MyPackageActivity that is
            // already on top instead of stacking another.
            setOnClickListener(object : OnPreventRepeatedClickListener(500) {
                override fun onPreventClick(v: View?) {
                    // A null view goes to uploadNullPointerException; the navigation below never
                    // reads v.
                    v ?: uploadNullPointerException()
                    val activity = this@apply.getActivity()
                    activity.startActivity(Intent(activity, MyPackageActivity::class.java).apply {
                        addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                    })
                }
            })
        }
        val charge = findViewById<TextView>(R.id.tv_charge).apply {
            setOnClickListener(object : OnPreventRepeatedClickListener(500) {
                override fun onPreventClick(v: View?) {
                    v ?: uploadNullPointerException()
                    // When the pay dialog calls back, the balance is refreshed from the coin in
                    // UserManager's userInfo.
                    showBottomPayDialog(this@MallActivity, 37) {
                        this@MallActivity.findViewById<TextView>(R.id.tv_my_coin).let {
                            it.text = UserManager.getInstance().userInfo.coin
                        }
                    }
                }
            })
        }
        //金币更新监听
        RxBus2.getInstance()
            .toObservable(CoinBean::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<Any> {
                // The Disposable is handed to the activity's add method as soon as the
                // subscription starts.
                override fun onSubscribe(d: Disposable) {
                    add(d)
                }

                // Only CoinBean events reach here because of the typed toObservable. Calling
                // onError directly just reports the failure; the upstream subscription stays open
                // for later coin events.
                override fun onNext(t: Any) {
                    runCatching {
                        (t as CoinBean).let { coinBean ->
                            findViewById<TextView>(R.id.tv_my_coin).apply {
                                text = coinBean.coin.toString()
                            }
                        }
                    }.onFailure {
                        onError(it)
                    }
                }

                // Errors are only reported to Bugly, and nothing changes on screen.
                override fun onError(e: Throwable) {
                    CrashReport.postCatchedException(e)
                }

                override fun onComplete() {
                }
            })
        //货币
        findViewById<TextView>(R.id.tv_my_coin).apply {
            (UserManager.getInstance().userInfo?.coin ?: "").let {
                // Shows an empty balance when userInfo is null; later coin events overwrite this
                // text.
                text = it
            }
        }
        //标题
        intent.getStringExtra("title").let { title ->
            findViewById<TextView>(R.id.tvTitle).text = if (title.isNullOrEmpty()) {
                // A missing or empty title extra falls back to the default shop title.
                getString(R.string.Mall_Title)
            } else {
                title
            }
        }
        // Single-list mode uses one blank label, so the pager has exactly one page and the
        // indicator stays hidden. This runs before the config request, so setData sees the
        // one-label list.
        if (!isShowGroup){
            tabLabels = arrayListOf("")
            findViewById<MagicIndicator>(R.id.mall_indicator).apply {
                visibility = View.GONE
            }
        }
        // The config is fetched on the io scheduler and handled on the main thread. setData runs
        // only from onSuccess here, so pages and tabs exist only after a successful response.
        getIPost().getMallConfig().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object :
            NetResult<MallConfigBean>(this@MallActivity) {
            override fun onSuccess(result: MallConfigBean) {
                setData(result)
            }
        })

        //客服
        val clickStr = getString(R.string.Mall_CustomerServiceTitle)
        // The tip is formatted with the link text in it, so the link text can be located and
        // coloured afterwards.
        val padStr = getString(
            R.string.Mall_CustomerServiceTip,
            clickStr
        )
        // The span covers clickStr's first occurrence. For example, tip "Contact Service now" with
        // clickStr "Service" gives start 8 and end 15.
        val start = padStr.indexOf(clickStr)
        val style = SpannableStringBuilder(padStr)
        style.setSpan(
            ForegroundColorSpan(Color.parseColor("#FF00BBFF")),
            start,
            start+clickStr.length,
            Spannable.SPAN_EXCLUSIVE_INCLUSIVE
        )
        // BufferType.SPANNABLE keeps the colour span on the text the view stores.
        findViewById<TextView>(R.id.tvCustomService)
            .setText(style, TextView.BufferType.SPANNABLE)
        // The whole TextView is clickable, not only the coloured part.
        findViewById<TextView>(R.id.tvCustomService).apply {
            setOnClickListener(object : OnPreventRepeatedClickListener(500) {
                override fun onPreventClick(v: View?) {
                    v ?: uploadNullPointerException()
                    jumpService()
                }
            })
        }
    }

    /**
     * Shows a loading dialog, asks the server for a support account, then opens a chat with it
     * flagged IS_CS.
     */
    fun jumpService(){
        val progress = getString(R.string.Settings_GetOnlineService)
        showLoading(progress)
        getIPost().rxGetCS().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object: NetResult<UserInfo>(this@MallActivity) {
            override fun onSuccess(result: UserInfo) {
                startActivity(Intent(this@MallActivity, P2PChatActivity::class.java)
                    .putExtra("sessionId", result.id)
                    .putExtra("sessionName", result.name)
                    .putExtra("IS_CS", true))
            }

            // dismissLoading lives in onComplete, which RxJava delivers after success but not
            // after onError.
            override fun onComplete() {
                super.onComplete()
                dismissLoading()
            }
        })
    }

    /**
     * A null data builds no pages but still sets up the indicator and pager. In single-list mode
     * one GoodsByGroupFragment gets the list for goodsKind. For example, kind 2 gives data.effects
     * and kind 4 gives an empty list.
     */
    fun setData(data: MallConfigBean? = null) {
        if (data != null) {
            if (!isShowGroup) {
                fragments.add(
                    GoodsByGroupFragment.newInstance(
                        isShowGroup,
                        goodsGroupType,
                        when (goodsKind) {
                            1 -> data.items ?: arrayListOf()
                            2 -> data.effects ?: arrayListOf()
                            3 -> data.gifts ?: arrayListOf()
                            else -> {
                                arrayListOf()
                            }
                        },
                        goodsKind, isNotifyMessage
                    )
                )
            } else {
                // Grouped mode adds a tab only for each non-empty list, in the fixed order items,
                // effects, gifts. For example, empty items with non-empty effects and gifts gives
                // two tabs, DressUp and GiftBag, with kinds 2 and 3.
                if (!data.items.isNullOrEmpty()) {
                    fragments.add(GoodsFragment.newInstance(data.items!!, 1))
                    tabLabels.add(getString(R.string.Mall_Item))
                }
                if (!data.effects.isNullOrEmpty()) {
                    fragments.add(GoodsFragment.newInstance(data.effects!!, 2))
                    tabLabels.add(getString(R.string.Mall_DressUp))
                }
                if (!data.gifts.isNullOrEmpty()) {
                    fragments.add(GoodsFragment.newInstance(data.gifts!!, 3))
                    tabLabels.add(getString(R.string.Mall_GiftBag))
                }
            }
        }
        //  设置indicator
        findViewById<MagicIndicator>(R.id.mall_indicator).apply {
            // scrollPivotX is the fraction of the navigator's width that the selected title is
            // scrolled toward.
            navigator = CommonNavigator(this@MallActivity).apply {
                scrollPivotX = 0.25f
                adapter = object : CommonNavigatorAdapter() {
                    // Uses the same count as MallAdapter, so titles and pages line up.
                    override fun getCount(): Int {
                        return tabLabels.size
                    }

                    // Each title is 20dp and shrinks to 0.7 of that size when unselected; tapping
                    // it moves the pager to the same index.
                    override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                        return ScaleTransitionPagerTitleView(context).apply {
                            text = tabLabels[index]
                            minScale = 0.7f // 字体缩小
                            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20f)
                            normalColor = Color.parseColor("#3A3C3C")
                            selectedColor = Color.parseColor("#333333")
                            setOnClickListener {
                                //  点击切换
                                this@MallActivity.findViewById<ViewPager>(R.id.mall_vp).currentItem = index
                            }
                        }
                    }

                    override fun getIndicator(context: Context): IPagerIndicator? {
                        LinePagerIndicator(context).apply {
                            mode = LinePagerIndicator.MODE_EXACTLY
                            yOffset = UIUtil.dip2px(context, 1.0).toFloat()
                            setColors(Color.parseColor("#FF7086"))
                            roundRadius = UIUtil.dip2px(context, 1.5).toFloat()
                            lineWidth = UIUtil.dip2px(context, 16.0).toFloat()
                        }
                        return null
                    }
                }
            }
        }
        //  ViewPager和indicator关联
        ViewPagerHelper.bind(
            findViewById<MagicIndicator>(R.id.mall_indicator),
            findViewById<ViewPager>(R.id.mall_vp)
        )
        // offscreenPageLimit equals the tab count, so every page stays attached. currentItem 1
        // opens the second tab when there are several. With a single page, ViewPager clamps the
        // index to 0.
        findViewById<ViewPager>(R.id.mall_vp).apply {
            adapter = MallAdapter()
            offscreenPageLimit = tabLabels.size
            currentItem = 1
        }
    }

    override fun monDestroy() {
        super.monDestroy()
        // Runs after the base teardown each time the screen is destroyed.
        VideoGiftDownloader.saveToLocal()
    }

    /**
     * Only the visible page is resumed; the other pages stop at STARTED. getCount uses tabLabels,
     * so fragments needs at least that many entries or getItem goes out of range.
     */
    private inner class MallAdapter : FragmentPagerAdapter(supportFragmentManager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        override fun getItem(position: Int): Fragment {
            return fragments[position]
        }

        override fun getCount(): Int {
            return tabLabels.size
        }
    }

    /**
     * The base activity inflates this layout, which holds all the view ids used above.
     */
    override fun getLayoutId(): Int {
        return R.layout.activity_mall
    }

}
