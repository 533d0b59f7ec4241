/*
 * Tabbed activity pairing a MagicIndicator tab strip with a ViewPager. monCreate sets a dark
 * status bar, builds three tab titles and lets the subclass fill fragments in initFragment, and
 * only then does initView build both adapters. The navigator and pager adapters both take their
 * count from getFragments, while tab titles are indexed by page position, so the fragment list
 * must not be longer than titles. ViewPagerHelper keeps the indicator in step with swipes, and tab
 * clicks move the pager.
 */
package com.zalrorel.winkchat.view

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.util.TypedValue
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.utils.StatusBarUtil
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.UIUtil
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView

abstract class BaseSelectGiveActivity : BaseActivity() {


    /**
     * Set in monCreate to three entries whose order must match the fragment order.
     */
    open lateinit var titles: ArrayList<String>
    override fun isUseDefaultTheme(): Boolean {
        return true
    }
    fun getFragments() : ArrayList<Fragment> = fragments
    /**
     * Filled by the subclass in initFragment; the adapters read it on each count and getItem call.
     */
    @JvmField protected val fragments: ArrayList<Fragment> = arrayListOf()


    open fun isNavigatorAdjustMode(): Boolean {
        return true
    }

    override fun monCreate(savedInstanceState: Bundle?) {
        StatusBarUtil.darkMode(this,true)
        super.monCreate(savedInstanceState)
        titles = arrayListOf(getString(R.string.Common_RecentChat),getString(R.string.Common_MyFollowed),getString(R.string.Common_MyFnas))
        // The order matters: titles and fragments must exist before initView builds adapters that
        // read them.
        initFragment()
        initView()
    }

    abstract fun initFragment()

    open fun initView() {
        val commonNavigator = CommonNavigator(this)
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getIndicator(context: Context): IPagerIndicator {
                val indicator = LinePagerIndicator(context)
                indicator.mode = LinePagerIndicator.MODE_EXACTLY
                // Converted from dp to pixels; on a 2.0-density screen the offset is 6px and the
                // corner radius 3px.
                indicator.yOffset = UIUtil.dip2px(context, 3.0).toFloat()
                indicator.roundRadius = UIUtil.dip2px(context, 1.5).toFloat()
                indicator.setColors(
                    Color.parseColor("#333333")

                )
                return indicator
            }

            override fun getCount(): Int {
                // With four fragments, getTitleView would ask for titles[3] and throw
                // IndexOutOfBoundsException.
                return getFragments().size
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView? {
                val simplePagerTitleView = SimplePagerTitleView(context)
                simplePagerTitleView.text = titles[index]
                simplePagerTitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
                simplePagerTitleView.setNormalColor(Color.parseColor("#999999"))
                simplePagerTitleView.setSelectedColor(Color.parseColor("#333333"))
                // Looks the pager up on each click and jumps to the tapped page.
                simplePagerTitleView.setOnClickListener { findViewById<ViewPager>(R.id.container).currentItem = index }
                return simplePagerTitleView
            }


        }
        // Adjust mode makes the tabs share the full width; subclasses can return false to let them
        // scroll.
        commonNavigator.isAdjustMode = isNavigatorAdjustMode()
        findViewById<MagicIndicator>(R.id.indicator).navigator = commonNavigator
        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the visible page reaches RESUMED and
        // the others stop at STARTED.
        findViewById<ViewPager>(R.id.container).adapter = object : FragmentStatePagerAdapter(
            supportFragmentManager,
            FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT
        ) {
            override fun getItem(position: Int): Fragment {
                return getFragments()[position]
            }


            override fun getCount(): Int {
                return getFragments().size
            }
        }
        ViewPagerHelper.bind(findViewById<MagicIndicator>(R.id.indicator), findViewById<ViewPager>(R.id.container))
        // Keeps up to three pages on each side alive, so with three fragments none is destroyed
        // during swipes.
        findViewById<ViewPager>(R.id.container).offscreenPageLimit = 3
    }

}
