/*
 * Supplies the tab strip for the rank pager, with one title per entry in titleArray. A white
 * wrapping indicator sits behind the selected title, and the selected text colour depends on type.
 * Each title's click is a TitleClickListener, which moves the fragment's ViewPager to that title's
 * index.
 */
package com.zalrorel.winkchat.view.fragment

import android.content.Context
import android.graphics.Color
import com.zalrorel.winkchat.utils.extend.dp
import com.zalrorel.winkchat.utils.extend.toColor
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.WrapPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView

/**
 * fragment is public because TitleClickListener reaches the ViewPager through it.
 */
class RankNavigatorAdapter(
    val fragment: RoomContributionRankFragment,
    val titleArray: ArrayList<String>,
    private val type: Int
) :
    CommonNavigatorAdapter() {
    override fun getCount(): Int {
        return titleArray.size
    }

    override fun getIndicator(context: Context): IPagerIndicator {
        return WrapPagerIndicator(context).apply {
            // The indicator pill extends 3dp above and below the title and 18dp to each side,
            // matching the title's 18dp side padding set below.
            verticalPadding = 3.dp().toInt()
            horizontalPadding = 18.dp().toInt()
            fillColor = "#FFFFFF".toColor()
        }
    }

    override fun getTitleView(context: Context, index: Int): IPagerTitleView {
        return SimplePagerTitleView(context).apply {
            textSize = 14f
            text = titleArray[index]
            setPadding(18.dp().toInt(), 0, 18.dp().toInt(), 0)
            // Purple for type 2 matches the purple background the fragment uses for that type. All
            // other types use gold.
            selectedColor = Color.parseColor(if (type == 2) "#8561DD" else "#E5BE75")
            // Unselected titles are white with alpha 0xcc, about 80% opaque.
            normalColor = Color.parseColor("#ccffffff")
            setOnClickListener(TitleClickListener(this@RankNavigatorAdapter, index))
        }
    }
}
