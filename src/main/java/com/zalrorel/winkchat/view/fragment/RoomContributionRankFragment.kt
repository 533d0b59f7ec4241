/*
 * Shows a room's contribution ranking as three swipeable pages, daily, weekly and monthly, under a
 * tab indicator. initView reads roomId and type from the arguments, wires a CommonNavigator to the
 * ViewPager, and lets the pager adapter build each page through createView. createView fetches the
 * ranking for its page, moves the first three entries into a podium header, and leaves the rest to
 * RankItemAdapter rows. Type 2 switches to the charisma unit and purple colours; any other type
 * uses coins and gold.
 */
package com.zalrorel.winkchat.view.fragment

import android.content.Context
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.beans.RoomRankBean
import com.zalrorel.winkchat.model.http.checkAndGet
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.utils.dismissLoading
import com.zalrorel.winkchat.utils.main
import com.zalrorel.winkchat.utils.showLoading
import com.zalrorel.winkchat.utils.extend.addAllNotNull
import com.zalrorel.winkchat.utils.extend.loadUrlNew
import com.zalrorel.winkchat.utils.extend.setShow
import com.zalrorel.winkchat.utils.extend.toColor
import com.zalrorel.winkchat.utils.extend.toDimenInt
import com.zalrorel.winkchat.view.iwidget.NoItemView
import com.lt.ltviewsx.lt_recyclerview.LTRecyclerView
import kotlinx.android.synthetic.main.header_fragment_power_rank.view.*
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator

class RoomContributionRankFragment : NewBaseFragment() {
    override fun getLayoutId(): Int {
        return R.layout.fragment_room_contribution_rank
    }

    override fun initView(rootView: View) {
        super.initView(rootView)

        // A missing roomId becomes an empty string and is still sent in the request.
        val roomId = arguments?.getString("roomId") ?: ""
        // Defaults to 1 when there are no arguments or no "type" key. Only the value 2 changes
        // anything below.
        val type = arguments?.getInt("type", 1) ?: 1
        val titleList = arrayListOf(
            getString(R.string.Rank_DailyList),
            getString(R.string.RankList_Weekly),
            getString(R.string.RankList_Monthly),
        )
        if (type == 2) {
            requireView().findViewById<View>(R.id.vBack).setBackgroundColor(
                "#8561DD".toColor()
            )
        }

        rootView.run {

            val commonNavigator = CommonNavigator(rootView.context).apply {
                scrollPivotX = 0.35f
                adapter = RankNavigatorAdapter(
                    this@RoomContributionRankFragment,
                    titleList,
                    type
                )
            }
            requireView().findViewById<MagicIndicator>(R.id.indicator).navigator =
                commonNavigator
            // The binding keeps the indicator in step with page swipes. Tab taps go the other way,
            // through TitleClickListener.
            ViewPagerHelper.bind(
                requireView().findViewById<MagicIndicator>(R.id.indicator),
                requireView().findViewById<ViewPager>(R.id.vp)
            )


            requireView().findViewById<ViewPager>(R.id.vp).apply {
                // With only three pages and a limit of 3, every page stays built once created, so
                // each page's request runs only once.
                offscreenPageLimit = 3
                adapter = object : PagerAdapter() {
                    override fun instantiateItem(container: ViewGroup, position: Int): Any {
                        // position is 0-based, so pages 0, 1 and 2 request scope 1, 2 and 3. The
                        // title order must follow the same sequence.
                        return createView(container.context, position + 1, roomId, type).apply {
                            container.addView(this)
                        }
                    }


                    override fun isViewFromObject(view: View, obj: Any): Boolean {
                        // Each page object is the LTRecyclerView itself, so identity comparison is
                        // enough.
                        return view == obj
                    }


                    // This is fixed at 3 and must match the three entries in titleList.
                    override fun getCount(): Int = 3
                }
            }

        }
    }

    /**
     * Builds one page: a list with a podium header, then the request for this scope, then the
     * header slots and rows filled from the result.
     */
    private fun createView(
        context: Context,
        scope: Int,
        roomId: String,
        type: Int
    ): LTRecyclerView {
        val company = if (type == 2) getString(R.string.RankList_Charisma) else getString(
            R.string.Common_Coin
        )
        // The same list is passed as both the adapter data and rankList. The in-place removals
        // below therefore change what the adapter shows, and row clicks index the same entries.
        val rankList = arrayListOf<RoomRankBean>()
        val adapter = RankItemAdapter(
            rankList,
            R.layout.item_power_rank2,
            this,
            company,
            type,
            rankList
        )
        // Each page inflates its own header. The background mirrors in right-to-left layouts,
        // while the crown and medal images keep their orientation.
        val headView = View.inflate(context, R.layout.header_fragment_power_rank, null).apply {
            root.background.isAutoMirrored = true
            iv_no1_bg.drawable.isAutoMirrored = false
            iv_no2_bg.drawable.isAutoMirrored = false
            iv_no3_bg.drawable.isAutoMirrored = false
            ivNo1.drawable.isAutoMirrored = false
            ivNo2.drawable.isAutoMirrored = false
            ivNo3.drawable.isAutoMirrored = false
        }
        if (type == 2) {
            // Type 2 replaces the header background with the charisma artwork.
            headView.root.setBackgroundResource(R.mipmap.img_bg_mlb)
        }
        adapter.addHeadView(headView)
        val rvView = LTRecyclerView(context).apply {
            setAdapter(adapter)
            // Pull-to-refresh is disabled, so this page's data is loaded only by this one request.
            refreshLayout.isEnabled = false
        }
        (activity)?.showLoading()
        main {
            // scope selects the period page, and type is the fragment argument.
            val all = iPost.searchRank(
                roomId,
                scope,
                type,
                0,
                50
            ).checkAndGet()
            // The loading indicator shown just before the request is dismissed as soon as
            // checkAndGet returns, before any views are filled.
            dismissLoading()
            rankList.addAllNotNull(all)
            // The top three ranks are shown in the header, the rest stay in the list
            rankList.removeFirstOrNull()?.let { rank ->
                with(headView) {
                    // Each removeFirstOrNull pops the current head, so the three calls take ranks
                    // 1, 2 and 3 in order. With 50 results, the header takes 3 and the list keeps
                    // 47. With 2 results, the third slot takes the empty branch.
                    iv_head_no1.loadUrlNew(rank.user?.photo?.small_url, false, "true")
                    tv_name_no1.text = rank.user?.name
                    tv_coin_co1.text = "${rank.score.transformation()}${company}"
                    iv_head_no1.setOnClickListener(
                        FirstRankHeadClickListener(
                            iv_head_no1,
                            anchorView = iv_head_no1,
                            rankBean = rank
                        )
                    )
                }
            } ?: kotlin.run {
                // An empty slot hides its medal and score and shows the empty crown image. The
                // name view is left as the layout sets it.
                with(headView) {
                    ivNo1.setShow(false)
                    tv_coin_co1.setShow(false)
                    iv_no1_bg.setImageResource(R.mipmap.no1_crown_empty)
                }
            }
            rankList.removeFirstOrNull()?.let { rank ->
                with(headView) {
                    iv_head_no2.loadUrlNew(rank.user?.photo?.small_url, false, "true")
                    tv_name_no2.text = rank.user?.name
                    tv_coin_co2.text = "${rank.score.transformation()}${company}"
                    iv_head_no2.setOnClickListener(
                        SecondRankHeadClickListener(
                            iv_head_no2,
                            anchorView = iv_head_no2,
                            rankBean = rank
                        )
                    )
                }
            } ?: kotlin.run {
                with(headView) {
                    ivNo2.setShow(false)
                    tv_coin_co2.setShow(false)
                    iv_no2_bg.setImageResource(R.mipmap.no2_crown_empty)
                }
            }
            rankList.removeFirstOrNull()?.let { rank ->
                with(headView) {
                    iv_head_no3.loadUrlNew(rank.user?.photo?.small_url, false, "true")
                    tv_name_no3.text = rank.user?.name
                    tv_coin_co3.text = "${rank.score.transformation()}${company}"
                    iv_head_no3.setOnClickListener(
                        ThirdRankHeadClickListener(
                            iv_head_no3,
                            anchorView = iv_head_no3,
                            rankBean = rank
                        )
                    )
                }
            } ?: kotlin.run {
                with(headView) {
                    ivNo3.setShow(false)
                    tv_coin_co3.setShow(false)
                    iv_no3_bg.setImageResource(R.mipmap.no3_crown_empty)
                }
            }
            // The list is empty here when the request returned three or fewer entries, because the
            // header has already taken them.
            if (rankList.isEmpty()) {
                adapter.setOnNoItemListener(null)
                with(NoItemView(context)) {
                    val tip = getString(R.string.Rank_SeatWait)
                    // The dp20 dimension becomes the tip's top margin, and dp50 becomes its left
                    // and right margins.
                    val spaceMax = R.dimen.dp20.toDimenInt()
                    iv.setImageResource(R.mipmap.img_empty_phb)
                    tv.text = tip
                    val llp = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                    ).apply {
                        topMargin = spaceMax
                        R.dimen.dp50.toDimenInt().let {
                            leftMargin = it; rightMargin = it;
                        }
                    }
                    tv.layoutParams = llp
                    tv.setTextColor("#D2D2D2".toColor())
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
                    val lp = FrameLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                    ).apply {
                        // The empty view is placed the dp400 dimension down from the top of the
                        // page.
                        topMargin = R.dimen.dp400.toDimenInt()
                    }
                    rvView.setNoItemView(this, lp)
                    rvView?.noItemView?.setShow(true)
                }
            }
            // Needed because rankList was changed in place after the adapter was created.
            adapter.notifyDataSetChanged()
        }
        return rvView
    }

    /**
     * Formats a score as its plain decimal string, so 1200 gives "1200". Being a member extension,
     * it needs this fragment as receiver.
     */
    fun Int.transformation(): String {
        return this.toString()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
