/*
 * Shows a two-tab screen: a follow list and a fans list in a ViewPager, with a custom tab strip
 * whose tabs each hold a title and a hidden count badge. The adapter's getTabView creates those
 * title and badge TextViews and stores them in the activity's lateinit fields, which the page
 * listener and the "isOpenFans" handling in monCreate then read. On each resume, refreshThis
 * requests the current user's info through iPost.rxGetUserInfo and passes the follow and fans
 * counts to the two fragments.
 */
package com.zalrorel.winkchat.view.follow

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.http.checkAndGet
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.utils.ShapeAndSelectUtil
import com.zalrorel.winkchat.utils.StatusBarUtil
import com.zalrorel.winkchat.utils.actionEvent
import com.zalrorel.winkchat.utils.main
import com.zalrorel.winkchat.utils.minus
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.addPageListener
import com.zalrorel.winkchat.utils.extend.setShow
import com.zalrorel.winkchat.utils.extend.toDimenInt
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.BaseActivity
import com.zalrorel.winkchat.view.iwidget.PagerSlidingTabStrip
import com.zalrorel.winkchat.view.msg.SearchListActivity
import kotlinx.android.synthetic.main.activity_follow_and_fans.*

class FollowAndFansActivity : BaseActivity() {

    // Reuses a FollowFragment the fragment manager already holds, for example after recreation,
    // before creating one, so getItem and refreshThis use the instance the pager shows.
    val followFragment by lazy {
        supportFragmentManager.fragments.filterIsInstance<FollowFragment>().firstOrNull() ?: FollowFragment()
    }
    val fansFragment by lazy {
        supportFragmentManager.fragments.filterIsInstance<FansFragment>().firstOrNull() ?: FansFragment()
    }

    // Badge views for tab 0 and tab 1, assigned only in VPAdapter.getTabView; reading one before
    // that has run throws UninitializedPropertyAccessException.
    lateinit var tvNumber0 : TextView
    lateinit var tvNumber1 : TextView

    // Title views for the two tabs, recolored by the page listener to mark the selected tab.
    lateinit var tvTitle0 : TextView
    lateinit var tvTitle1 : TextView

    override fun monCreate(savedInstanceState: Bundle?) {
        // Dark status-bar mode is set before super.monCreate.
        StatusBarUtil.darkMode(this,true)
        super.monCreate(savedInstanceState)
        initViewPager()
        //有粉丝就传过来来 ，默认回到第一页
        intent.getStringExtra("isOpenFans")?.toIntOrNull()?.let{
                // Worked cases: an extra of "3" opens the fans tab and shows badge "3"; "-1" opens
                // the fans tab with no badge; "0" or a non-numeric value leaves the first tab
                // selected.
                if(it>0){
                    vp.currentItem=1
                    tvNumber1.setShow(true)
                    tvNumber1.text = "$it"
                }else if(it==-1){
                    vp.currentItem = 1
                }

        }
        ivAdd.setOnClickListener(object:OnPreventRepeatedClickListener(500){
                    override fun onPreventClick(v: View?) {
                        // A null view is only reported through uploadNullPointerException; the
                        // search screen still opens.
                        if (v == null) {
                            uploadNullPointerException()
                        }
                        actionEvent("click_search_user", "点击对象所在页面" - "关注 & 粉丝页面")
                        startActivity(Intent(this@FollowAndFansActivity, SearchListActivity::class.java))
                    }
        })
    }

    private fun initViewPager() {
        vp.adapter = VPAdapter(supportFragmentManager)


        // With only two pages, a limit of 100 keeps both fragments attached while switching tabs.
        vp.offscreenPageLimit = 100
        tab.setViewPager(vp)


        vp.addPageListener {
            //设置字体如果 0 那么1 否则反之
            if (it == 0) {
                tvTitle0.setTextColor(Color.parseColor("#333333"))
                tvTitle1.setTextColor(Color.parseColor("#999999"))

                ivAdd.setShow(true)
            } else {
                tvTitle0.setTextColor(Color.parseColor("#999999"))
                tvTitle1.setTextColor(Color.parseColor("#333333"))

                ivAdd.setShow(false)
            }
        }

        // applyDimension converts dp to pixels; at density 3.0, the 2dp indicator becomes 6 px and
        // the 14dp text becomes 42 px, while a 0dp underline is 0 px and is not visible.
        val dm = this.resources.displayMetrics

        tab.shouldExpand = true
        tab.underlineHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                0F, dm).toInt()
        tab.indicatorHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                2F, dm).toInt()
        tab.textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                14F, dm).toInt()
        tab.textColor = Color.parseColor("#989898")
        tab.indicatorColor = Color.parseColor("#333333")
        tab.selectedTextColor = Color.parseColor("#282828")
        tab.tabBackground = 0
        tab.dividerColor = Color.parseColor("#00DCDCDC")
    }


    // BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT lets only the visible page reach RESUMED, and the
    // other fragment stays at STARTED.
    inner class VPAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT), PagerSlidingTabStrip.ViewTabProvider {


        override fun getItem(position: Int): Fragment {
            return if (position == 0) {
                followFragment
            } else {
                fansFragment
            }
        }

        override fun getCount(): Int {
            return 2
        }

        /**
         * Each tab is a FrameLayout with the title centered horizontally and the badge pinned to
         * the right; the badge starts hidden until a count is shown.
         */
        override fun getTabView(position: Int): View {
            val layout = FrameLayout(this@FollowAndFansActivity)
            layout.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT)
            val tv1 = TextView(this@FollowAndFansActivity)
            val params = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT)
            if (position == 0) {
                tv1.text = tv1.context.getString(R.string.IM_Attention)
                tv1.setTextColor(Color.parseColor("#333333"))
            } else {
                tv1.text = tv1.context.getString(R.string.IM_Fans)
                tv1.setTextColor(Color.parseColor("#999999"))
            }
            tv1.textSize = 16F
            // The right padding on the title leaves space for the badge that overlaps its right
            // edge.
            tv1.setPadding(0, 0, R.dimen.dp9.toDimenInt(), 0)
            params.topMargin = R.dimen.dp7.toDimenInt()
            params.gravity = Gravity.CENTER_HORIZONTAL
            if (position == 0) {
                tvTitle0 = tv1
            } else {
                tvTitle1 = tv1
            }

            tv1.layoutParams = params
            layout.addView(tv1)

            val tv_Number = TextView(this@FollowAndFansActivity)
            val numberParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    R.dimen.dp13_5.toDimenInt())
            // A minimum width equal to the badge height keeps a single-digit count at least as
            // wide as it is tall.
            tv_Number.minWidth = R.dimen.dp13_5.toDimenInt()
            tv_Number.setTextColor(Color.parseColor("#FFFFFF"))
            tv_Number.textSize = 9F
            tv_Number.gravity = Gravity.CENTER
            tv_Number.background = ShapeAndSelectUtil.createShape(this@FollowAndFansActivity, "#F4645F-6.75")
            numberParams.gravity = Gravity.RIGHT
            if (position == 0) {
                tvNumber0 = tv_Number
            } else {
                tvNumber1 = tv_Number
            }
            tv_Number.setShow(false)
            tv_Number.layoutParams = numberParams
            layout.addView(tv_Number)

            return layout
        }
    }




    override fun monResume() {
        super.monResume()
       // The counts are refreshed on every resume, so they reflect changes made on other screens.
       refreshThis()
    }

    fun refreshThis(){
        // A finishing activity skips the request entirely.
        if (isFinishing) return
        main {
            val info = iPost.rxGetUserInfo(
                    (UserManager.getInstance().getUserId()?:""),
                    ""
            ).checkAndGet()
            followFragment.setFollowNum(info.follow_num)
            fansFragment.setFansNum(info.fans_num)

        }
    }

    //刷新数量和关注列表
    fun refreshThisAndFollow(){
        // The count refresh is started first, then the follow list is refreshed through down().
        refreshThis()
        followFragment.down()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_follow_and_fans
    }

    override fun isUseDefaultTheme(): Boolean {
        return false
    }
}
