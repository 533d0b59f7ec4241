/*
 * Feeds the MagicIndicator common navigator one title per entry in the activity's tabLabels, plus
 * a short pink underline indicator. Tapping a title moves the ViewPager with id userInfoVp to that
 * title's index. The library asks for the count, a title view per index and the indicator.
 * getTitleView indexes tabLabels directly, so the list must not shrink after the count has been
 * read.
 */
package com.zalrorel.winkchat.view.user

import android.content.Context
import android.graphics.Color
import android.util.TypedValue
import android.view.View
import androidx.viewpager.widget.ViewPager
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.chatRoom.ScaleTransitionPagerTitleView
import java.util.Objects
import net.lucode.hackware.magicindicator.buildins.UIUtil
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator

internal class UserInfoNavigatorAdapter(var activity: UserInfoActivity) : CommonNavigatorAdapter() {
    override fun getCount(): Int {
        return this@UserInfoNavigatorAdapter.activity.tabLabels.size
    }

    override fun getIndicator(context: Context): IPagerIndicator? {
        val indicator = LinePagerIndicator(context)
        // In exact mode the underline uses lineWidth, here 16dp, instead of the title's width. It
        // sits 1dp above the bottom with 1.5dp rounded ends.
        indicator.mode = LinePagerIndicator.MODE_EXACTLY //设置为精准模式时
        indicator.yOffset = UIUtil.dip2px(context, 1.0).toFloat()  //距离底部距离y
        indicator.setColors(Color.parseColor("#FF7086"))
        indicator.roundRadius = UIUtil.dip2px(context, 1.5).toFloat()
        indicator.lineWidth = UIUtil.dip2px(context, 16.0).toFloat()
        return indicator
    }

    override fun getTitleView(context: Context, index: Int): IPagerTitleView? {
        val simplePagerTitleView:ScaleTransitionPagerTitleView = ScaleTransitionPagerTitleView(context)
        simplePagerTitleView.text = this@UserInfoNavigatorAdapter.activity.tabLabels[index]
        simplePagerTitleView.minScale = 0.7f
        simplePagerTitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20f)
        simplePagerTitleView.setNormalColor(Color.parseColor("#3A3C3C"))
        simplePagerTitleView.setSelectedColor(Color.parseColor("#333333"))
        simplePagerTitleView.setOnClickListener(View.OnClickListener {
            // Tapping a title selects page index in the pager. requireNonNull throws if userInfoVp
            // is absent from the layout.
            Objects.requireNonNull(this@UserInfoNavigatorAdapter.activity.findViewById<View>(R.id.userInfoVp) as ViewPager?)!!.currentItem = index
        })
        return simplePagerTitleView

    }
}
