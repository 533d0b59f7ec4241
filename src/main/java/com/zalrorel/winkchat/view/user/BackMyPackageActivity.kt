/*
 * Shows the user's package as four tabs, a MagicIndicator title strip bound to a ViewPager of
 * LTRecyclerView pages, plus the coin balance. initVP fetches the bag, splits its items by
 * configured kind and loads gift slots, and only then gives the pager its adapter. RxBus2 events
 * keep the balance current and either refresh a page at once or queue its kind in updateList,
 * which onPageSelected drains when a page is shown. tabLabels must be set before initVP runs,
 * because the navigator and the pager both read its size.
 */
package com.zalrorel.winkchat.view.user

import com.chad.library.adapter.base.entity.MultiItemEntity
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.bus.RxBus2
import com.zalrorel.winkchat.chatRoom.ScaleTransitionPagerTitleView
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.beans.BagBean
import com.zalrorel.winkchat.model.beans.CoinBean
import com.zalrorel.winkchat.model.beans.Config
import com.zalrorel.winkchat.model.beans.bag.BagData
import com.zalrorel.winkchat.model.beans.bag.ItemDataBean
import com.zalrorel.winkchat.model.http.awaitOrThrow
import com.zalrorel.winkchat.model.http.checkAndGet
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.utils.AppManager
import com.zalrorel.winkchat.utils.main
import com.zalrorel.winkchat.utils.showBottomPayDialog
import com.zalrorel.winkchat.utils.withIO
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.inflate
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.BaseActivity
import com.zalrorel.winkchat.view.adapter.BasePackageAdapter
import com.zalrorel.winkchat.view.adapter.PackageDressAdapter
import com.zalrorel.winkchat.view.adapter.PackageGiftAdapter
import com.zalrorel.winkchat.view.adapter.PackageGiftBagAdapter
import com.zalrorel.winkchat.view.adapter.PackagePropAdapter
import com.zalrorel.winkchat.view.iwidget.alphavideoplayer.VideoGiftDownloader
import com.lt.ltviewsx.lt_listener.OnUpAndDownListener
import com.lt.ltviewsx.lt_recyclerview.BaseLtViewHolder
import com.lt.ltviewsx.lt_recyclerview.LTRecyclerView
import com.lt.ltviewsx.lt_recyclerview.LtAdapter
import com.tencent.bugly.crashreport.CrashReport
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView

class BackMyPackageActivity : BaseActivity() {
    /**
     * Holds the adapter of the page built most recently. Each instantiateItem call overwrites it,
     * so it need not match the visible page.
     */
    var adapter: LtAdapter<BaseLtViewHolder>? = null
    override fun monCreate(savedInstanceState: Bundle?) {
        super.monCreate(savedInstanceState)
        // The four labels fix the page count at four: position 0 is props, 1 dress-up, 2 gift
        // bags, 3 gifts. This assignment must stay before initVP, since tabLabels is lateinit.
        tabLabels = arrayListOf(getString(R.string.Mall_Item), getString(R.string.Mall_DressUp), getString(R.string.Mall_GiftBag), getString(R.string.Mall_Gift))

        findViewById<TextView>(R.id.tvTitle).text = getString(R.string.Mall_MyPackage)
        findViewById<TextView>(R.id.tvCoin).text = UserManager.getInstance().userInfo?.coin

        findViewById<TextView>(R.id.tvCharge).setOnClickListener(object :
                OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                // A null view is only reported, and the pay dialog still opens.
                if (v == null) {
                    uploadNullPointerException()
                }
                // The trailing lambda re-reads the balance from UserManager once the dialog calls
                // back.
                showBottomPayDialog(this@BackMyPackageActivity, 37) {

                    findViewById<TextView>(R.id.tvCoin).text = UserManager.getInstance().userInfo.coin
                }
            }
        })
        initVP()
        //监听金币变化
        RxBus2.getInstance().toObservable(CoinBean::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<Any> {
                    override fun onSubscribe(d: Disposable) {
                        // Passes each subscription to BaseActivity's add, for both bus listeners.
                        add(d)
                    }

                    override fun onNext(t: Any) {
                        try {
                            // A failed cast lands in the catch and is routed to this observer's
                            // own onError, which reports it without rethrowing.
                            val coinBean = t as CoinBean
                            findViewById<TextView>(R.id.tvCoin)?.let {
                                it.text = "${coinBean.coin}"
                            }
                        } catch (e: Throwable) {
                            onError(e)
                        }
                    }

                    override fun onError(e: Throwable) {
                        // Reports the error to Bugly as a caught exception instead of letting it
                        // crash the app.
                        CrashReport.postCatchedException(e)
                    }

                    override fun onComplete() {
                    }
                })

        // Bag changes: kind 0 marks pages 1 and 2 for refresh, kinds 1 and 3 refresh their page now, kind 2 is marked
        RxBus2.getInstance().toObservable(BagData::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<Any> {
                    override fun onSubscribe(d: Disposable) {
                        add(d)
                    }

                    override fun onNext(t: Any) {
                        try {
                            val bagData = t as BagData
                            when (bagData.kind) {
                                0 -> {
                                    // Kind 0 queues kinds 1 and 2 rather than refreshing anything
                                    // now; repeated events add duplicates, for example [1, 2, 1,
                                    // 2].
                                    updateList.add(1)
                                    updateList.add(2)
                                }
                                1, 3 -> {
                                    // Child 0 is used for kind 1 and child 2 for kind 3. If the
                                    // pages are not built yet, getChildAt returns null, the cast
                                    // throws, and the catch reports it.
                                    val vp = findViewById<ViewPager>(R.id.vp)
                                    (vp.getChildAt(if (bagData.kind == 1) 0 else 2) as LTRecyclerView).run {
                                        // Inside run, `adapter` resolves to the LTRecyclerView's
                                        // adapter, not the activity field, because the nearer
                                        // receiver wins. The property can't be smart-cast, so it
                                        // is cast again.
                                        if (adapter is BasePackageAdapter) {
                                            (adapter as BasePackageAdapter).down()
                                        }
                                    }
                                }
                                2 -> updateList.add(bagData.kind)
                            }
                        } catch (e: Throwable) {
                            onError(e)
                        }

                    }

                    override fun onError(e: Throwable) {
                        CrashReport.postCatchedException(e)
                    }

                    override fun onComplete() {
                    }
                })
    }

    /**
     * Kinds waiting to be refreshed when their page is next selected. It may hold duplicates, and
     * each selection removes one occurrence.
     */
    val updateList = arrayListOf<Int>()
    lateinit var tabLabels: ArrayList<String>
    private fun initVP() {
        // With no extra, index is 2, which the mapping at the end of initVP turns into page 1
        // (dress-up).
        val index = intent.getIntExtra("index", 2)
        val magicIndicator = findViewById<MagicIndicator>(R.id.indicator)
        val commonNavigator = CommonNavigator(this)
        // Keeps the selected title at a quarter of the strip's width when the navigator scrolls.
        commonNavigator.scrollPivotX = 0.25f
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return tabLabels.size
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val colorTransitionPagerTitleView = ScaleTransitionPagerTitleView(context)
                colorTransitionPagerTitleView.text = (tabLabels[index])
                colorTransitionPagerTitleView.minScale = 0.7F
                colorTransitionPagerTitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20F)
                colorTransitionPagerTitleView.normalColor = Color.parseColor("#3A3C3C")
                colorTransitionPagerTitleView.selectedColor = Color.parseColor("#333333")
                // Tapping a title selects the matching pager page.
                colorTransitionPagerTitleView.setOnClickListener { findViewById<ViewPager>(R.id.vp).currentItem = index }
                return colorTransitionPagerTitleView
            }

            override fun getIndicator(context: Context): IPagerIndicator? {
                // Returning null draws no indicator line under the titles.
                return null
            }
        }
        magicIndicator.navigator = commonNavigator
        findViewById<ViewPager>(R.id.vp).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                if (updateList.isNotEmpty()) {
                    // tabLabels.size - 1 is 3, so only positions 0 to 2 refresh; the gift-slot
                    // page is never refreshed here.
                    if (position < tabLabels.size - 1) {
                        (findViewById<ViewPager>(R.id.vp).getChildAt(position) as LTRecyclerView).run {
                            if (this.adapter is BasePackageAdapter) {
                                (this.adapter as BasePackageAdapter).down()
                                // down() runs whenever the list is non-empty, even if this page's
                                // kind is not queued. remove takes the kind as an element, not an
                                // index, and drops only its first occurrence.
                                updateList.remove((this.adapter as BasePackageAdapter).thisKind())
                            }
                        }
                    }
                }
            }

        })
        ViewPagerHelper.bind(findViewById(R.id.indicator), findViewById(R.id.vp))
        // A limit of 3 keeps all four pages attached, so instantiateItem runs once per page and
        // getChildAt can reach them.
        findViewById<ViewPager>(R.id.vp).offscreenPageLimit = 3
        // Until this block finishes, the pager has no adapter, and bus events that touch pages end
        // up in the catch.
        main(this) {
            val getBagOf = iPost.getBagOfKind(0)
            // checkAndGet receives the activity along with the kind-0 bag request.
            val bags = getBagOf.checkAndGet(this@BackMyPackageActivity)
            var items: MutableList<MultiItemEntity>? = null
            var items2: MutableList<MultiItemEntity>? = null
            var items3: MutableList<MultiItemEntity>? = null
            var slots: MutableList<BagBean.Slot>? = null
            // The three lists and slots are assigned inside withIO, and the pager adapter is set
            // only after it returns, so instantiateItem's !! reads lists that are already
            // assigned.
            withIO {
                val config = Config.getConfigValue()
                val itemMap = config?.itemMap
                // Each item is sorted by the kind in the config's itemMap. Items missing from the
                // map, or all items when config is null, match no kind and are dropped; null
                // bags.items gives empty lists. For example, an item whose map entry has kind 2
                // appears only on the dress-up page.
                items = bags.items?.filter { itemMap?.get(it.item_id)?.kind == 1 }?.toMutableList() ?: mutableListOf()
                items2 = bags.items?.filter { itemMap?.get(it.item_id)?.kind == 2 }?.toMutableList() ?: mutableListOf()
                items3 = bags.items?.filter { itemMap?.get(it.item_id)?.kind == 3 }?.toMutableList() ?: mutableListOf()
                val bagV2: BagBean? = try {
                    // Sends the cached revision, or 0 when nothing is cached. A successful reply
                    // replaces the cache. awaitOrThrow gets the current BaseActivity, or
                    // UserManager if there is none.
                    iPost.getBag(BagBean.lastBagBean?.revision ?: 0)
                            .awaitOrThrow(AppManager.getAppManager().currentActivity() as? BaseActivity ?: UserManager.getInstance())
                            ?.apply {
                                BagBean.lastBagBean = this
                            }
                } catch (e: Throwable) {
                    // An unchanged bag falls back to the cached copy
                    if (e.message == "NOT_MODIFIED") {
                        // Any other error gives null, which leaves slots empty.
                        BagBean.lastBagBean
                    } else {
                        null
                    }
                }

                // Null entries are dropped; a null bag yields an empty slot list.
                slots = (bagV2?.slots?.filterNotNull() ?: arrayListOf()).toMutableList()
            }
            findViewById<ViewPager>(R.id.vp).run {
                adapter = object : PagerAdapter() {
                    override fun getCount(): Int = tabLabels.size

                    // Page objects are the views themselves, so destroying a page just detaches
                    // its view.
                    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
                        if (`object` is View) {
                            container.removeView(`object`)
                        }
                    }

                    override fun instantiateItem(container: ViewGroup, position: Int): Any {
                        val recyclerView = LTRecyclerView(container.context)
                        container.addView(recyclerView)
                        // The when covers positions 0 to 3, matching getCount. Any other position
                        // throws.
                        this@BackMyPackageActivity.adapter = when (position) {
                            0 -> PackagePropAdapter(this@BackMyPackageActivity, recyclerView, items!!)
                            1 -> PackageDressAdapter(this@BackMyPackageActivity, recyclerView, items2!!)
                            2 -> PackageGiftBagAdapter(this@BackMyPackageActivity, recyclerView, items3!!)
                            3 -> PackageGiftAdapter(this@BackMyPackageActivity, recyclerView, slots!!)
                            else -> throw RuntimeException()
                        }
                        recyclerView.adapter = this@BackMyPackageActivity.adapter
                        // Every page adapter must implement OnUpAndDownListener, or this cast
                        // throws.
                        recyclerView.setOnUpAndDownListener(this@BackMyPackageActivity.adapter as OnUpAndDownListener)
                        // Sets the list's span count to 3.
                        recyclerView.setSpanCount(3)
                        // item_no_package is inflated as the view shown when a page has no items.
                        recyclerView.setNoItemView(container.inflate(R.layout.item_no_package))
                        return recyclerView
                    }

                    // Matches by identity, because instantiateItem returns the LTRecyclerView
                    // itself.
                    override fun isViewFromObject(view: View, `object`: Any): Boolean = view === `object`
                }
                // Maps the intent index to a page: 2 goes to 1, 3 goes to 2, and anything else (0,
                // 1, 4, …) goes to 0.
                findViewById<ViewPager>(R.id.vp).currentItem = when (index) {
                    2 -> 1
                    3 -> 2
                    else -> 0
                }
            }
        }

    }

    override fun monDestroy() {
        super.monDestroy()
        // VideoGiftDownloader.saveToLocal runs after the base teardown.
        VideoGiftDownloader.saveToLocal()
    }

    override fun getLayoutId(): Int {
        // This layout must supply tvTitle, tvCoin, tvCharge, indicator and vp, which are all
        // looked up by id.
        return R.layout.activity_my_package
    }
}
