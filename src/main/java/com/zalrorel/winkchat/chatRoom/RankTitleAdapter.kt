/*
 * Supplies the tab titles for the day and week rank pager: one CustomPagerTitleView per entry of
 * the fragment's titles, plus a WrapPagerIndicator. Clicking a title switches the fragment's
 * ViewPager to that index.
 */
package com.zalrorel.winkchat.chatRoom

import android.content.Context
import android.graphics.Color
import android.util.TypedValue

import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager

import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.chatRoom.wiget.CustomPagerTitleView
import com.zalrorel.winkchat.utils.extend.getActivity

import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.WrapPagerIndicator

class RankTitleAdapter(private val navigator: CommonNavigator?, private val fragment: AllRankListItemFragment) : CommonNavigatorAdapter() {
    override fun getCount(): Int = fragment.titles.size

    override fun getTitleView(context: Context?, index: Int): IPagerTitleView {
        val titleView = CustomPagerTitleView(context)
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
        titleView.text = fragment.titles[index]
        titleView.setSelectedColor(Color.parseColor("#FFFFFFFF"))
        // Both colors are white, so the selected tab is marked only by the background drawable set
        // next.
        titleView.setNormalColor(Color.parseColor("#FFFFFFFF"))
        // Both !! operators throw if navigator is null or getActivity returns null.
        titleView.setSelectBackground(ContextCompat.getDrawable(this.navigator!!.getActivity()!!, R.drawable.all_rank_item_indicator_selected_bg))
        titleView.setOnClickListener {
            v ->
            fragment.requireView().findViewById<ViewPager>(R.id.allRankItemVp)!!.setCurrentItem(index)
        }
        return titleView
    }

    override fun getIndicator(context: Context): IPagerIndicator? {
        val indicator = WrapPagerIndicator(context)
        return indicator
    }


}
