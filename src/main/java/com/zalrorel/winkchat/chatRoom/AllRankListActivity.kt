/*
 * Builds a two-page ranking screen: a ViewPager of two AllRankListItemFragment instances (made
 * with 1 and 2) under a tab indicator whose labels come from titles. initView sets up the header
 * (back icon, title, rule link), then the indicator, the pager adapter and a page listener that
 * swaps the top background image. The rule link opens a centered dialog showing
 * Config.getConfig().result?.rankRule, and its close icon dismisses whatever dialog ruleDialog
 * holds. Both adapters index titles and fragments by the same page position, so the two lists must
 * stay the same length and order.
 */
package com.zalrorel.winkchat.chatRoom

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.chatRoom.wiget.CustomPagerTitleView
import com.zalrorel.winkchat.listener.InitView
import com.zalrorel.winkchat.model.beans.Config
import com.zalrorel.winkchat.utils.DialogUtil
import com.zalrorel.winkchat.utils.DialogUtilKt
import com.zalrorel.winkchat.utils.StatusBarUtil
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.dp
import com.zalrorel.winkchat.utils.extend.getActivity
import com.zalrorel.winkchat.utils.extend.toColor
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.BaseActivity

import kotlinx.android.synthetic.main.activity_all_rank_list.*

import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.WrapPagerIndicator

class AllRankListActivity :
    BaseActivity() {

    /**
     * getString needs the activity's resources, so lazy delays the lookup until the navigator
     * first reads titles. Index 0 pairs with the fragment made from 1, and index 1 with the one
     * made from 2.
     */
    val titles: Array<String> by lazy(LazyThreadSafetyMode.NONE) {
        arrayOf(getString(R.string.Rank_RichList), getString(R.string.RankList_CharmList))
    }
    /**
     * Filled in initView before allRankVp.adapter is assigned, because the pager adapter reads its
     * size and elements.
     */
    val fragments = ArrayList<Fragment>()
    /**
     * Reassigned on every rule click. The close listener reads this field at click time, so it
     * dismisses the most recently shown dialog.
     */
    var ruleDialog: Dialog? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_all_rank_list
    }

    /**
     * super runs first, then the status bar mode, then initView, which reads views through the
     * synthetic accessors.
     */
    override fun monCreate(savedInstanceState: Bundle?) {
        super.monCreate(savedInstanceState)
        StatusBarUtil.darkMode(this, true)
        initView()
    }

    private fun initView() {
        allRankTitle.background = ColorDrawable(R.color.transparent.toColor())
        ivBack.setImageResource(R.drawable.icon_back)
        ivBack.drawable.isAutoMirrored = true
        tvTitle.text = tvTitle.context.getString(R.string.Profile_RankList)
        tvTitle.setTextColor("#FFFFFFFF".toColor())
        tvRight.text = tvRight.context.getString(R.string.Rank_RuleTitle)
        tvRight.setTextColor("#FFFFFFFF".toColor())
        tvRight.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
        tvRight.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                // A null view only uploads a report; the dialog below still opens.
                if (v == null) {
                    uploadNullPointerException()
                }
                ruleDialog = DialogUtil.showCenterDialog(
                    this@AllRankListActivity,
                    R.layout.dialog_rank_rule_introduce_message,
                    object : InitView {
                        override fun initView(contentView: View) {
                            val closeIcon =
                                contentView.findViewById<ImageView>(R.id.ivDialogRankIntroduceClose)
                            closeIcon.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
                                override fun onPreventClick(v: View?) {
                                    if (v == null) {
                                        uploadNullPointerException()
                                    }
                                    // If no dialog has been stored, the safe call does nothing.
                                    ruleDialog?.let { DialogUtilKt.tryDismiss(it) }
                                }
                            })
                            val tvRankIntroduceTitle = contentView.findViewById<TextView>(R.id.tvRankIntroduceDialogTitle)
                            tvRankIntroduceTitle.text = tvRight.context.getString(R.string.Rank_RuleTitle)
                            val etDialogMsg = contentView.findViewById<TextView>(R.id.etDialogMsg)
                            // When result is null the text is set to null, which a TextView shows
                            // as empty.
                            etDialogMsg.text = Config.getConfig().result?.rankRule
                        }

                    }
                )
            }
        })

        val commonNavigator = CommonNavigator(this)
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return titles.size
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val simplePagerTitleView = CustomPagerTitleView(context)
                simplePagerTitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
                simplePagerTitleView.text = titles[index]
                simplePagerTitleView.gravity = Gravity.CENTER
                // 135 dp is converted to pixels and truncated to an Int, so each tab is at least
                // that wide.
                simplePagerTitleView.minWidth = 135.dp().toInt()
                simplePagerTitleView.setSelectedColor(Color.parseColor("#FF9D5703"))
                simplePagerTitleView.setNormalColor(Color.parseColor("#FFFFFFFF"))
                simplePagerTitleView.setSelectBackground(ContextCompat.getDrawable(commonNavigator.getActivity(), R.drawable.all_rank_indicator_selected_bg))
                // Tapping a tab sets the pager's page. The bind call below carries pager scrolling
                // and selection back to the indicator.
                simplePagerTitleView.setOnClickListener {
                    allRankVp.currentItem = index
                }
                return simplePagerTitleView
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                return WrapPagerIndicator(context)
            }

        }
        allRankIndicator.navigator = commonNavigator
        ViewPagerHelper.bind(allRankIndicator, allRankVp)
        // These must be added in the same order as titles: 1 at page 0 and 2 at page 1.
        fragments.add(AllRankListItemFragment.instanceOf(1))
        fragments.add(AllRankListItemFragment.instanceOf(2))
        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the visible page's fragment reaches
        // RESUMED, and the others stay at most STARTED.
        allRankVp.adapter = AllRankListFragmentAdapter(supportFragmentManager)
        allRankVp.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageSelected(position: Int) {
                // Page 0 gets the magnate image and any other page the charm image. ViewPager does
                // not fire onPageSelected for the page shown when the adapter is first set, so the
                // starting background comes from the layout.
                ivTopBg.background = ContextCompat.getDrawable(this@AllRankListActivity,
                    if (position == 0) {
                        R.mipmap.img_magnate_background
                    } else {
                        R.mipmap.img_charm_background
                    })
            }
            override fun onPageScrollStateChanged(state: Int) {}

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }
        })
    }

    inner class AllRankListFragmentAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        override fun getCount(): Int {
            return fragments.size
        }

        override fun getItem(position: Int): Fragment {
            // Returns the prebuilt instance. FragmentPagerAdapter calls getItem only when its
            // FragmentManager has no fragment stored for that position, so after recreation the
            // restored fragments are used instead of these.
            return fragments[position]
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return titles[position]
        }
    }
}
