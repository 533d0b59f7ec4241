/*
 * Shows the online member list of one room, reading the room id, an invite flag and a seat
 * position from its launch intent and finishing at once when the id is empty. Callers create that
 * intent through Builder, which writes the same three companion-object keys that monCreate reads
 * back. monCreate then builds a one-tab indicator bound to the ViewPager and creates a single
 * RoomUserListFragment. It hands the three values to that fragment in a Bundle under the keys
 * "id", "isShowInvite" and "seat_position", which the fragment reads in its own initView.
 */
package com.zalrorel.winkchat.view.audio.room

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.utils.LogUtil
import com.zalrorel.winkchat.utils.StatusBarUtil
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.BaseActivity
import kotlinx.android.synthetic.main.activity_room_user_list.*
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.UIUtil
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView

class RoomUserListActivity : BaseActivity() {
    private var roomId: String? = null
    /**
     * Pages shown by MyAdapter; monCreate adds exactly one fragment here, matching the one entry
     * in titles.
     */
    var mfragments = mutableListOf<Fragment>()
    /**
     * NONE skips locking, so this should only be read from the main thread, where the navigator
     * adapter and MyAdapter call it.
     */
    val titles by lazy(mode = LazyThreadSafetyMode.NONE) {
        arrayOf(
            getString(R.string.Live_OnlineList)
        )
    }

    override fun isUseDefaultTheme(): Boolean {
        return false
    }

    override fun monCreate(savedInstanceState: Bundle?) {
        StatusBarUtil.darkMode(this, true)
        super.monCreate(savedInstanceState)
        roomId = intent.getStringExtra(room_id_key)
        val isShowInvite = intent.getBooleanExtra(isShowInviteKey, false)
        // Defaults to seat 1 when the caller did not put the extra, the same default the fragment
        // uses.
        val position = intent.getIntExtra(SEAT_POSITION, 1)
        // TextUtils.isEmpty is true for both a missing extra (null) and "", so either case logs
        // and closes the screen before any view setup runs.
        if (TextUtils.isEmpty(roomId)) {
            LogUtil.e(this::class.java.simpleName, "room id is empty")
            finish()
            return
        }
        val commonNavigator = CommonNavigator(this)
        // Sets the navigator's scrollPivotX to 0.35f.
        commonNavigator.scrollPivotX = 0.35f
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int = titles.size
            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val simplePagerTitleView = SimplePagerTitleView(context)
                simplePagerTitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
                simplePagerTitleView.text = titles[index]
                simplePagerTitleView.selectedColor = Color.parseColor("#333333")
                simplePagerTitleView.normalColor = Color.parseColor("#999999")
                // Tapping a title jumps the ViewPager to the page at the same index, so titles and
                // mfragments must stay in the same order.
                simplePagerTitleView.setOnClickListener {
                    vp.currentItem = index
                }
                return simplePagerTitleView
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                val indicator = LinePagerIndicator(context)
                indicator.mode = LinePagerIndicator.MODE_EXACTLY
                indicator.yOffset = UIUtil.dip2px(context, 1.0).toFloat()
                indicator.setColors(Color.parseColor("#00BBFF"))
                indicator.roundRadius = UIUtil.dip2px(context, 1.5).toFloat()
                indicator.lineWidth = UIUtil.dip2px(context, 16.0).toFloat()
                return indicator
            }
        }
        indicator.navigator = commonNavigator
        // Links indicator and ViewPager so page swipes move the indicator and its selected title.
        ViewPagerHelper.bind(indicator, vp)
        // These keys must match the ones RoomUserListFragment.initView reads, or the fragment
        // falls back to "" and its defaults.
        val bundle = Bundle()
        bundle.putString("id", roomId)
        bundle.putBoolean("isShowInvite", isShowInvite)
        bundle.putInt("seat_position", position)
        val fragment = RoomUserListFragment()
        fragment.arguments = bundle
        mfragments.add(fragment)
        vp.adapter = MyAdapter(supportFragmentManager)
        // OnPreventRepeatedClickListener is given 500, and closing is done from onPreventClick.
        iv_back.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                if (v == null) {
                    // A null view is only reported; the screen still closes afterward.
                    uploadNullPointerException()
                }
                finish()
            }
        })
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_room_user_list
    }


    /**
     * Serves pages straight from mfragments; getPageTitle indexes titles by the same position, so
     * both lists need the same length.
     */
    inner class MyAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
        override fun getCount(): Int {
            return mfragments.size
        }

        override fun getItem(position: Int): Fragment {
            return mfragments[position]
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return titles[position]
        }
    }

    /**
     * Builds the launch intent; isShowInvite defaults to false and can be set after construction
     * because it is a var.
     */
    class Builder(private val roomId: String, private val position: Int, var isShowInvite: Boolean = false) {

        fun build(context: Context?): Intent {
            val intent = Intent(context, RoomUserListActivity::class.java)
            intent.putExtra(room_id_key, roomId)
            intent.putExtra(isShowInviteKey, isShowInvite)
            intent.putExtra(SEAT_POSITION, position)
            return intent
        }
    }

    /**
     * Intent extra keys shared by Builder.build and monCreate.
     */
    companion object {
        const val room_id_key = "room_id"
        const val isShowInviteKey = "isShowInvite"
        const val SEAT_POSITION = "seat_position"
    }
}
