/*
 * Shows two rank lists for one room in a swipeable pager, with a tab strip above it. monCreate
 * fills titles first, then gives CommonNavigator an adapter that builds one tab per title plus a
 * line indicator, and binds the indicator to vp so tabs and pages follow each other. It then
 * creates two RoomContributionRankFragment pages that share the launching intent's roomId and
 * differ only by type 1 or 2. RankFragmentAdapter reads mfragments and titles by the same index,
 * so page i shows mfragments[i] under titles[i], and both lists must be filled before vp.adapter
 * is set.
 */
package com.zalrorel.winkchat.view

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.utils.actionEvent2
import com.zalrorel.winkchat.view.fragment.RoomContributionRankFragment
import kotlinx.android.synthetic.main.rank_list_activivy.*
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.UIUtil
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView

class RankListActivity : BaseActivity() {
    /**
     * Page order follows insertion order here, and RankFragmentAdapter reads this list directly on
     * each getCount and getItem.
     */
    var mfragments: MutableList<androidx.fragment.app.Fragment> = mutableListOf()
    var titles: Array<String> = arrayOf()
    override fun getLayoutId(): Int {
        return R.layout.rank_list_activivy
    }

    override fun monCreate(savedInstanceState: Bundle?) {
        super.monCreate(savedInstanceState)
        // Must be set before the navigator is attached, because getCount and getTitleView read
        // this array; its two entries give two tabs.
        titles= arrayOf(getString(R.string.Live_ContributeRankList),getString(R.string.RankList_CharmList))
        val commonNavigator = CommonNavigator(this)
        commonNavigator.scrollPivotX = 0.35f
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return titles.size
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val simplePagerTitleView = SimplePagerTitleView(context)
                simplePagerTitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17f)
                simplePagerTitleView.text = titles[index]
                // Both tabs get white as the selected color; any other index would keep the title
                // view's default.
                when(index){
                    0 ->simplePagerTitleView.selectedColor = Color.parseColor("#ffffff")
                    1 ->simplePagerTitleView.selectedColor = Color.parseColor("#ffffff")
                }
                // ARGB with alpha cc, so unselected titles are translucent white against the
                // selected opaque white.
                simplePagerTitleView.normalColor = Color.parseColor("#ccffffff")
                simplePagerTitleView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // A tab tap only moves the pager; the indicator follows through the
                        // binding set up in ViewPagerHelper.bind.
                        vp.currentItem = index
                    }

                })
                return simplePagerTitleView
            }

            override fun getIndicator(context: Context): IPagerIndicator {

                val wrapPagerIndicator = LinePagerIndicator(context)

                // MODE_EXACTLY draws the line at lineWidth (28dp below) instead of stretching it
                // to the title width.
                wrapPagerIndicator.mode = LinePagerIndicator.MODE_EXACTLY
                wrapPagerIndicator.yOffset = UIUtil.dip2px(context, 1.toDouble()).toFloat()
                wrapPagerIndicator.setColors(Color.parseColor("#FFFFFF"))
                wrapPagerIndicator.roundRadius = UIUtil.dip2px(context, 1.5).toFloat()
                wrapPagerIndicator.lineWidth = UIUtil.dip2px(context, 28.toDouble()).toFloat()
                return wrapPagerIndicator
            }
        }
        indicator.navigator = commonNavigator
        ViewPagerHelper.bind(indicator, vp)
        val chongBangFrament = RoomContributionRankFragment()
        val bundle = Bundle()
        // getStringExtra yields null when the extra is missing, and that null is stored as is; the
        // first page uses type 1 under the contribution title.
        bundle.putString("roomId", intent.getStringExtra("roomId"))
        bundle.putInt("type",1)
        chongBangFrament.arguments = bundle
        mfragments.add(chongBangFrament)
        val roomContributionRankFragment = RoomContributionRankFragment()
        val bundle2 = Bundle()
        bundle2.putString("roomId", intent.getStringExtra("roomId"))
        // Same room as the first page; type 2 goes with the second title, the charm list.
        bundle2.putInt("type",2)
        roomContributionRankFragment.arguments = bundle2
        mfragments.add(roomContributionRankFragment)
        // With only two pages, a limit of 3 keeps both fragments alive once created.
        vp.offscreenPageLimit = 3   //缓存数

        // Set only after mfragments holds both pages, since the adapter's count comes from that
        // list.
        vp.adapter = RankFragmentAdapter(supportFragmentManager)
        iv_back.setOnClickListener {
            finish()
        }

        actionEvent2("paihangbang")
    }


    /**
     * getItem returns the prebuilt fragments instead of creating new ones, and getPageTitle
     * assumes titles is at least as long as mfragments.
     */
    inner class RankFragmentAdapter(fm: androidx.fragment.app.FragmentManager) :
        androidx.fragment.app.FragmentPagerAdapter(fm) {
        override fun getCount(): Int {
            return mfragments.size
        }

        override fun getItem(position: Int): androidx.fragment.app.Fragment {
            return mfragments[position]
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return titles[position]
        }
    }
}
