/*
 * A song-picking screen that shows two MusicListFragment pages (shared and recent music) in a
 * ViewPager with a MagicIndicator tab strip, and can switch into a search mode that hides the
 * pager and shows a single list. In search mode, entering a keyword resets page and searchList and
 * loads the first result page. Scrolling up in the list then appends later pages, and the adapter
 * reads the same searchList. Back press and the cancel button both leave search mode through
 * exitSearch. A song-download-success event on RxBus2 reloads the right-hand page.
 */
package com.zalrorel.winkchat.view.audio.room

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentPagerAdapter
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.bus.RxBus2
import com.zalrorel.winkchat.bus.busBeans.SongDownloadSuccessEvent
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.model.http.startRequest
import com.zalrorel.winkchat.utils.KeyBoardUtil
import com.zalrorel.winkchat.utils.ShapeAndSelectUtil
import com.zalrorel.winkchat.utils.StatusBarUtil
import com.zalrorel.winkchat.utils.extend.addAllNotNull
import com.zalrorel.winkchat.utils.extend.addPageListener
import com.zalrorel.winkchat.utils.extend.click
import com.zalrorel.winkchat.utils.extend.clickJump
import com.zalrorel.winkchat.utils.extend.enter
import com.zalrorel.winkchat.utils.extend.post
import com.zalrorel.winkchat.utils.extend.show
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.utils.showLoading
import com.zalrorel.winkchat.view.BaseActivity
import com.zalrorel.winkchat.view.audio.room.adapter.NetMusicAdapter
import com.zalrorel.winkchat.view.audio.room.db.NetMusicBean
import com.zalrorel.winkchat.view.audio.room.fragment.MusicListFragment
import com.lt.ltviewsx.lt_listener.OnUpAndDownListener
import com.tencent.bugly.crashreport.CrashReport
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.activity_choose_a_song.*
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.UIUtil
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView

/**
 * 选歌
 */
class ChooseASongActivity : BaseActivity() {

    /**
     * Set by the search-box click and cleared by exitSearch; monBackPressed reads it to decide
     * whether back only leaves search mode.
     */
    var isSearch = false
    /**
     * Zero-based search page count: the first request sends 0 as the offset, and each load-more
     * sends page * LIMIT, so the second load asks for offset 20, size 20.
     */
    var page = 0
    /**
     * Replaced in instantiateItem by the fragment the pager actually shows, so refreshData calls
     * reach the visible page.
     */
    var leftMusicListFragment = MusicListFragment.create(0)
    var rightMusicListFragment = MusicListFragment.create(1)
    /**
     * Keyword of the last submitted search; load-more reuses it rather than whatever is in the box
     * now.
     */
    var searchContent = ""
    //点的“确定”
    val searchList = ArrayList<NetMusicBean>()
    /**
     * Page size for searchMusic, also used to judge whether a page came back full.
     */
    val LIMIT = 20


    override fun getLayoutId(): Int {
        return R.layout.activity_choose_a_song
    }

    override fun isUseDefaultTheme(): Boolean {
        return false
    }

    override fun monCreate(savedInstanceState: Bundle?) {
        StatusBarUtil.darkMode(this, true)
        super.monCreate(savedInstanceState)
        rv.refreshLayout.isEnabled = false
        // Grey rounded background built from the shape string; the search box itself stays hidden
        // until this is tapped.
        tvShear.background = ShapeAndSelectUtil.createShape(this, "#EDEEF2-17.5")
        // Enters search mode: shows the edit box, result list and cancel button, and hides the
        // tabs, pager, bottom group and back arrow.
        tvShear.click {
            et.show = true
            rv.show = true
            indicator.show = false
            vp.show = false
            groupBottom.show = false
            ivBack.show = false
            tvCancel.show = true
            KeyBoardUtil.showKeyboard(et)
            tvShear.text = ""
            isSearch = true
            // Hiding the empty-result view is posted so it runs after the current click handling,
            // leaving a blank list rather than an empty-state view before any search.
            post {
                rv.noItemView?.show = false
            }
        }

        et.enter {
            KeyBoardUtil.HideKeyboard(et)
            searchContent = it
            page = 0
            showLoading()
            // A new search replaces the list instead of appending, since page was reset to 0.
            startRequest(iPost.searchMusic(it, page, LIMIT)) {
                it.success {
                    searchList.clear()
                    searchList.addAllNotNull(it) //保存搜索音乐列表
                    // Load-more stays on only when the count is a multiple of LIMIT. With 20
                    // results it stays on and with 13 it turns off; with 0 results 0 % 20 == 0
                    // keeps it on while the empty view shows.
                    rv.setBottomRefresh(searchList.size % LIMIT == 0)
                    rv.noItemView?.show = searchList.isEmpty()
                    rv.notifyDataSetChanged()
                }
            }
        }

        // Only the left (shared) list is refreshed from here.
        flRefresh.click {
            showLoading()
            leftMusicListFragment.refreshData()
        }
        tvCancel.click {
            exitSearch()
        }
        // The upload icon reuses the listener built for tvUpload, so both open
        // UploadMusicActivity.
        ivUpload.setOnClickListener(tvUpload.clickJump<UploadMusicActivity>())

        initVp()
        initRv()
        // Results are delivered on the main thread, and the subscription goes through add(d) so
        // the base activity holds it. A cast or refresh failure in onNext is routed to onError,
        // which reports it to Bugly instead of crashing.
        RxBus2.getInstance().toObservable(SongDownloadSuccessEvent::class.java)
            .observeOn(AndroidSchedulers.mainThread()).subscribe(object : Observer<Any> {
                override fun onSubscribe(d: Disposable) = add(d).let { Unit }
                override fun onComplete() {}
                override fun onError(e: Throwable) = CrashReport.postCatchedException(e).let { Unit }
                override fun onNext(value: Any) {
                    try {
                        val it = value as SongDownloadSuccessEvent
                        rightMusicListFragment.refreshData()
                    } catch (e: Throwable) {
                        onError(e)
                    }
                }
            })
    }

    /**
     * Restores the pager view. The bottom group reappears only on page 0, matching the page
     * listener in initVp, and searchList is left as it was.
     */
    fun exitSearch() {
        isSearch = false
        et.show = false
        et.setText("")
        rv.show = false
        indicator.show = true
        vp.show = true
        if (vp.currentItem == 0) {
            groupBottom.show = true
        }
        ivBack.show = true
        tvCancel.show = false
        KeyBoardUtil.HideKeyboard(et)
        tvShear.text = R.string.Live_SearchTip.toText()
    }

    override fun monBackPressed() {
        if (isSearch) {
            exitSearch()
            return
        }
        super.monBackPressed()
    }

    /**
     * The adapter is given searchList itself, so the clear and addAllNotNull calls elsewhere show
     * up after notifyDataSetChanged.
     */
    private fun initRv() {
        rv.refreshLayout.isEnabled = false
        rv.adapter = NetMusicAdapter(searchList, this, true)
        rv.setOnUpAndDownListener(object : OnUpAndDownListener {
            override fun down() {}
            override fun up() {
                // Advanced before the request, so the offset points at the next unseen block.
                page++
                startRequest(iPost.searchMusic(searchContent, page * LIMIT, LIMIT)) {
                    it.success {
                        // Load-more appends to the existing results and never clears them.
                        searchList.addAllNotNull(it)
                        rv.setBottomRefresh(searchList.size % LIMIT == 0)
                        rv.notifyDataSetChanged()
                    }
                }
            }
        })
    }

    private fun initVp() {
        // instantiateItem stores the fragments the adapter actually uses, restored ones included, so
        // refreshData on those fields reaches the visible pages. Only the current page is resumed.
        vp.adapter = object : FragmentPagerAdapter(supportFragmentManager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val fragment = super.instantiateItem(container, position)
                if (fragment is MusicListFragment) {
                    if (position == 0) leftMusicListFragment = fragment else rightMusicListFragment = fragment
                }
                return fragment
            }
            // Called only when the fragment manager has no fragment for this position, so it hands
            // out whatever the fields currently hold.
            override fun getItem(position: Int): MusicListFragment {
                return if (position == 0) leftMusicListFragment else rightMusicListFragment
            }

            override fun getCount(): Int {
                return 2
            }

            override fun getPageTitle(position: Int): String {
                return if (position == 0) getString(R.string.Live_SharedMusic) else getString(R.string.Live_RecentMusic)
            }
        }
        vp.addPageListener {
            // The bottom group belongs to the shared page, so it shows only while page 0 is
            // selected.
            groupBottom.show = it == 0
        }

        indicator.setBackgroundColor(Color.parseColor("#ffffff"))
        val commonNavigator = CommonNavigator(this)
        // Places the selected tab a quarter of the way across when the strip scrolls.
        commonNavigator.scrollPivotX = 0.25f
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return 2
            }

            // Titles must stay in the same order as getPageTitle: index 0 is shared, 1 is recent.
            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val titleView = SimplePagerTitleView(context)
                titleView.text = getString(if (index == 0) R.string.Live_SharedMusic else R.string.Live_RecentMusic)
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
                titleView.setNormalColor(Color.parseColor("#999999"))
                titleView.setSelectedColor(Color.parseColor("#333333"))
                // Tapping a tab moves the pager, and the bind call below moves the indicator back
                // in step.
                titleView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        vp.currentItem = index
                    }
                })
                return titleView
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                val drawPagerIndicator = LinePagerIndicator(context)
                // MODE_EXACTLY keeps the underline at the indicator's own line width instead of
                // stretching it to the title.
                drawPagerIndicator.mode = LinePagerIndicator.MODE_EXACTLY
                drawPagerIndicator.yOffset = UIUtil.dip2px(context, 3.0).toFloat()
                drawPagerIndicator.setColors(Color.parseColor("#333333"))
                return drawPagerIndicator
            }
        }
        indicator.navigator = commonNavigator
        // Connects the pager's scroll and selection callbacks to the indicator so the underline
        // follows swipes.
        ViewPagerHelper.bind(indicator, vp)
    }
}
