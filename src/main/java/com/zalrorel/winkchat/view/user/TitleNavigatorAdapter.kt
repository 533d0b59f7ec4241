/*
 * Builds the tab strip for a pager. The navigator reads getCount for the number of tabs, asks
 * getTitleView for one title view per index, and asks getIndicator for the underline. Titles reach
 * the pager only through a click and their index order, so titles must line up with the pages of
 * the activity's R.id.vp pager.
 */
package com.zalrorel.winkchat.view.user

import android.app.Activity
import android.content.Context
import android.graphics.Color
import androidx.viewpager.widget.ViewPager
import com.zalrorel.winkchat.R
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView

/**
 * Supplies one tab title per entry of titles; tapping a title shows that page of the activity's
 * pager (R.id.vp).
 */
class TitleNavigatorAdapter(private val activity: Activity, private val titles: Array<String>) :
    CommonNavigatorAdapter() {
    override fun getCount(): Int {
        return titles.size
    }

    override fun getTitleView(context: Context, index: Int): IPagerTitleView {
        return SimplePagerTitleView(context).apply {
            text = titles[index]
            normalColor = Color.parseColor("#999999")
            selectedColor = Color.parseColor("#333333")
            // The pager is looked up on each tap, so the activity's layout must hold a ViewPager
            // with id vp, or the tap throws. index is also that page's position in the pager.
            setOnClickListener { activity.findViewById<ViewPager>(R.id.vp).currentItem = index }
        }
    }

    override fun getIndicator(context: Context): IPagerIndicator {
        return LinePagerIndicator(context).apply {
            mode = LinePagerIndicator.MODE_WRAP_CONTENT
            setColors(Color.parseColor("#333333"))
        }
    }
}
