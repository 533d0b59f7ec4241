/*
 * Family ranking screen with four tabs: wealth, charm and active rankings from
 * FamilyRankListItemFragment, and a last page from FamilyRankListItemNewFragment. A ViewPager and
 * a MagicIndicator are bound together. Tab titles and fragments are looked up by the same
 * position, so both lists must stay in the same order. The create-family entry is shown only while
 * the user's family is missing or has no fid. It is set once in initView and checked again on
 * every UpdateFamilyEvent, which is delivered on the main thread. Selecting a page swaps the
 * header backgrounds, and the "jumpNew" extra opens the last page.
 */
package com.zalrorel.winkchat.family

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.viewpager.widget.ViewPager
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.bus.RxBus2
import com.zalrorel.winkchat.chatRoom.ScaleTransitionPagerTitleView
import com.zalrorel.winkchat.event.UpdateFamilyEvent
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.utils.StatusBarUtil
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.getActivity
import com.zalrorel.winkchat.utils.extend.setShow
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.BaseActivity
import com.zalrorel.winkchat.view.web.HtmlActivity
import com.tencent.bugly.crashreport.CrashReport
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import kotlin.LazyThreadSafetyMode
import kotlinx.android.synthetic.main.activity_family_rank_list.*
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.UIUtil
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator

class FamilyRankListActivity : BaseActivity() {

    /**
     * The order must match the fragments added in initView, because getPageTitle and the tab
     * clicks index both lists by the same position.
     */
    val titles by lazy(LazyThreadSafetyMode.NONE) {
        arrayOf(
            getString(R.string.jzphb_cf),
            getString(R.string.jzphb_ml),
            getString(R.string.jzphb_hy),
            getString(R.string.jzphb_zx)
        )
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_family_rank_list
    }

    override fun monCreate(savedInstanceState: Bundle?) {
        super.monCreate(savedInstanceState)
        StatusBarUtil.mergeStatus(this, true)
        // initView runs before the subscription, so llCreateFamily already has its initial
        // visibility when the first event arrives.
        initView()
        // The event's own type value is never read; each event only makes the code read
        // UserManager's family info again.
        RxBus2.getInstance().toObservable(UpdateFamilyEvent::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<Any> {
                override fun onSubscribe(d: Disposable) {
                    add(d)
                }

                override fun onNext(t: Any) {
                    try {
                        // Any exception, including a failed cast, is caught and passed to onError.
                        // That reports it without ending the subscription, because nothing is
                        // rethrown.
                        val event = t as UpdateFamilyEvent
                        val userFamilyInfo = UserManager.getInstance().userInfo.family
                        llCreateFamily.setShow(userFamilyInfo == null || userFamilyInfo.fid.isNullOrEmpty())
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

    private fun initView() {
        ivBack.setImageResource(R.drawable.icon_back)
        ivBack.drawable.isAutoMirrored = true
        // Opens the family rules page in HtmlActivity with an empty default title.
        ivFamilyRule.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                // A null view is only reported; the page still opens.
                if (v == null) uploadNullPointerException()
                val context = ivFamilyRule.getActivity()
                val intent = Intent(context, HtmlActivity::class.java)
                intent.putExtra(HtmlActivity.def_title_key, "")
                intent.putExtra(HtmlActivity.open_url_key, "https://h5.example/family/about/index.html")
                context.startActivity(intent)
            }
        })

        // The create-family entry is only shown while the user has no family
        val userFamilyInfo = UserManager.getInstance()?.userInfo?.family
        llCreateFamily.setShow(userFamilyInfo == null || userFamilyInfo.fid.isNullOrEmpty())
        llCreateFamily.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                if (v == null) uploadNullPointerException()
                // Finishing here means that pressing back from CreateFamilyActivity skips the rank
                // list.
                startActivity(Intent(this@FamilyRankListActivity,CreateFamilyActivity::class.java))
                finish()
            }
        })

        val commonNavigator = CommonNavigator(this)
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return titles.size
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val provideTabView = ScaleTransitionPagerTitleView(context)
                // Selected and normal colours are both white, so colour does not mark the selected
                // tab.
                provideTabView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f) // the four English titles fit beside the rule icon
                provideTabView.minScale = 0.88f
                provideTabView.text = titles[index]
                // 17 is Gravity.CENTER.
                provideTabView.gravity = 17
                provideTabView.typeface = Typeface.DEFAULT_BOLD
                provideTabView.selectedColor = Color.parseColor("#FFFFFFFF")
                provideTabView.normalColor = Color.parseColor("#FFFFFFFF")
                // Tapping a tab only moves the pager. ViewPagerHelper.bind then moves the
                // indicator to follow it.
                provideTabView.setOnClickListener {
                    allRankVp.currentItem = index
                }
                return provideTabView
            }

            override fun getIndicator(context: Context): IPagerIndicator? {
                val indicator = LinePagerIndicator(context)
                // MODE_EXACTLY makes the line use the fixed 12dp lineWidth set below, not the
                // width of the title.
                indicator.mode = LinePagerIndicator.MODE_EXACTLY
                indicator.yOffset = UIUtil.dip2px(context, 1.0).toFloat()
                indicator.setColors(Color.parseColor("#FFFFFF"))
                indicator.roundRadius = UIUtil.dip2px(context, 1.5).toFloat()
                indicator.lineWidth = UIUtil.dip2px(context, 12.0).toFloat()
                indicator.lineHeight = UIUtil.dip2px(context, 4.0).toFloat()
                return indicator
            }
        }
        allRankIndicator.navigator = commonNavigator
        // Forwards the ViewPager's scroll and selection events to the indicator so the two stay in
        // step.
        ViewPagerHelper.bind(allRankIndicator, allRankVp)

        // The positions here are 0 wealth, 1 charm, 2 active and 3 new. onPageSelected and the
        // titles array rely on this order.
        fragments.add(FamilyRankListItemFragment.instanceOf(FAMILY_RANK_TYPE_WEALTH))
        fragments.add(FamilyRankListItemFragment.instanceOf(FAMILY_RANK_TYPE_CHARM))
        fragments.add(FamilyRankListItemFragment.instanceOf(FAMILY_RANK_TYPE_ACTIVE))
        fragments.add(FamilyRankListItemNewFragment.instanceOf())
        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the visible page's fragment reaches the
        // resumed state.
        allRankVp.adapter = FamilyRankListFragmentAdapter(supportFragmentManager)
        allRankVp.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            // ViewPager does not report the initial page 0 here, so the first backgrounds come
            // from the layout. Position 3 uses bg_new and clears ivTopBg2, while every other
            // position sets both layers.
            override fun onPageSelected(position: Int) {
                ivTopBg1.background = ContextCompat.getDrawable(this@FamilyRankListActivity, when (position) {
                    0 -> R.mipmap.colour_wealth
                    1 -> R.mipmap.colour_charm
                    2 -> R.mipmap.colour_active
                    else -> R.mipmap.bg_new
                })
                ivTopBg2.background = if (position == 3) null else ContextCompat.getDrawable(this@FamilyRankListActivity, when (position) {
                    0 -> R.mipmap.bg_wealth
                    1 -> R.mipmap.bg_charm
                    else -> R.mipmap.bg_active
                })
            }

        })

        // The page listener is added before this jump, so moving to the last page runs
        // onPageSelected and switches the header to the new-family backgrounds.
        if (intent.getBooleanExtra("jumpNew", false)) {
            // With four fragments, this selects index 3, the FamilyRankListItemNewFragment page.
            allRankVp.currentItem = fragments.size - 1
        }
    }

    /**
     * This property is initialised when the activity is constructed, so the list already exists
     * when initView fills it during monCreate.
     */
    val fragments = ArrayList<Fragment>()

    /**
     * Serves the shared fragments list by position. Its count follows fragments.size, not
     * titles.size.
     */
    inner class FamilyRankListFragmentAdapter(fm: FragmentManager) : androidx.fragment.app.FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        override fun getItem(position: Int): Fragment {
            return fragments[position]
        }

        override fun getCount(): Int {
            return fragments.size
        }

        override fun getPageTitle(position: Int): CharSequence {
            return titles[position]
        }

    }
}
