/*
 * Hosts a two-tab screen with a back button, a tab strip tied to a view pager and a publish
 * button. monCreate sets up the back button and then calls initView. initView fills the shared
 * fragments list, builds the tab navigator from labels, binds it to vpPost and sets the pager
 * adapter, which reads pages from fragments by position. Tab count, page count and offscreen limit
 * all come from labels, while the pages come from fragments, so the two must keep the same length
 * and order.
 */
package com.zalrorel.winkchat.module.nearby

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.BaseActivity
import com.zalrorel.winkchat.view.dynamic.activity.PublishIn
import com.zalrorel.winkchat.view.dynamic.activity.SelectPublishStyleActivity
import com.zalrorel.winkchat.view.dynamic.activity.WriteDynamicActivity
import com.zalrorel.winkchat.view.fragment.AttentionFragment
import com.zalrorel.winkchat.chatRoom.ScaleTransitionPagerTitleView
import kotlinx.android.synthetic.main.nearby_activity.*
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.UIUtil
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator

class DynamicActivity: BaseActivity() {

    override fun monCreate(savedInstanceState: Bundle?) {
        super.monCreate(savedInstanceState)
        ivBack.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                // A null view is reported through uploadNullPointerException, yet the screen still
                // closes either way.
                if (v == null) {
                    uploadNullPointerException()
                }
                finish()
            }
        })
        initView()
    }

    /**
     * Index order matches fragments: 0 is the following page and 1 is the user's own page. Its
     * size of 2 drives the tab count, the adapter count and the offscreen limit.
     */
    private val labels = arrayOf<String>(
        R.string.Title_Following.toText(),
        R.string.Title_Mine.toText()
    )

    /**
     * Filled only in initView. A second initView call would append two more fragments, while
     * getItem would still serve only the first labels.size entries.
     */
    var fragments = arrayListOf<Fragment>()

    private fun initView() {
        fragments.add(AttentionFragment())
        // The second page lists feeds for the logged-in user's id, matching the Title_Mine label
        // at index 1.
        fragments.add(NearListFragment.create(type = 1, user_id = UserManager.getInstance().userId))
        indicatorPost.navigator =
            CommonNavigator(this).apply {
                @Suppress("DEPRECATION")
                setScrollPivotX(0.25f)
                adapter = object : CommonNavigatorAdapter() {
                    override fun getCount(): Int {
                        return labels.size
                    }

                    override fun getTitleView(context: Context, index: Int): IPagerTitleView? {
                        return ScaleTransitionPagerTitleView(context).apply {
                            text = labels[index]
                            minScale = 0.7f
                            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20f)
                            normalColor = Color.parseColor("#3A3C3C")
                            selectedColor = Color.parseColor("#333333")
                            setOnClickListener(object : View.OnClickListener{
                                override fun onClick(p0: View?) {
                                    // Tapping a title selects the pager page with the same index,
                                    // and the bound pager then moves the indicator.
                                    vpPost.currentItem = index
                                }
                            })
                        }
                    }

                    override fun getIndicator(context: Context): IPagerIndicator? {
                        return LinePagerIndicator(context).apply {
                            // In MODE_EXACTLY the line takes the fixed lineWidth of 16dp instead
                            // of the title's width.
                            mode = LinePagerIndicator.MODE_EXACTLY
                            yOffset = UIUtil.dip2px(context, 1.0).toFloat()
                            setColors(Color.parseColor("#FF7086"))
                            roundRadius = UIUtil.dip2px(context, 1.5).toFloat()
                            lineWidth = UIUtil.dip2px(context, 16.0).toFloat()
                        }
                    }
                }
            }
        // Forwards vpPost's scroll and selection events to the navigator, so titles scale and the
        // line follows swipes as well as taps.
        ViewPagerHelper.bind(indicatorPost, vpPost)
        vpPost.adapter = MyAdapter()
        // With a limit of 2, both pages stay attached once created, while the adapter's behavior
        // flag keeps only the visible one resumed.
        vpPost.offscreenPageLimit = labels.size
        ivPublic.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                if (v == null) {
                    uploadNullPointerException()
                }
                // Publishing goes ahead only when the first element of the returned pair is
                // LOGINED. Otherwise this click does nothing more.
                if (UserManager.getInstance().judgeLoginAndShowDialog(this@DynamicActivity).first == UserManager.LoginState.LOGINED) {
                    // Set as shared static state before the style picker starts, so later code
                    // reading WriteDynamicActivity.publishIn sees PublishIn.home.
                    WriteDynamicActivity.publishIn = PublishIn.home
                    startActivity(SelectPublishStyleActivity.Builder(this@DynamicActivity).build())
                }
            }
        })
    }

    override fun getLayoutId(): Int = R.layout.nearby_activity

    /**
     * getItem hands back the prebuilt instances from fragments instead of creating new ones.
     */
    private inner class MyAdapter :
        FragmentPagerAdapter(supportFragmentManager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        override fun getItem(position: Int): Fragment {
            return fragments[position]
        }
        override fun getCount(): Int {
            return labels.size
        }
    }
}
