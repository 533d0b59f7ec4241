/*
 * Rank-type and scope constants, plus the fragment for one family ranking, whose type comes from
 * its arguments. The fragment has a daily page and a weekly page. Each page comes from createView:
 * an LTRecyclerView whose header is an inflated podium layout. getDataAndRefreshView loads the
 * ranking, puts the first three entries on the podium and the rest in the list, then starts a
 * countdown that runs every second on mTimer and loads again once it passes zero. pageRunnables
 * keeps one countdown per scope, and runnableList gathers them so monDestroy can remove them from
 * the handler.
 */
package com.zalrorel.winkchat.family

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.bus.RxBus2
import com.zalrorel.winkchat.bus.busBeans.AttentionChangedEvent
import com.zalrorel.winkchat.chatRoom.wiget.CustomPagerTitleView
import com.zalrorel.winkchat.family.bean.RankItem
import com.zalrorel.winkchat.family.bean.RankItemBean
import com.zalrorel.winkchat.model.http.IPost
import com.zalrorel.winkchat.model.http.checkAndGet
import com.zalrorel.winkchat.utils.DateUtils
import com.zalrorel.winkchat.utils.dismissLoading
import com.zalrorel.winkchat.utils.getFamilyLevelIconResId
import com.zalrorel.winkchat.utils.main
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.addAllNotRepeat
import com.zalrorel.winkchat.utils.extend.dp
import com.zalrorel.winkchat.utils.extend.getActivity
import com.zalrorel.winkchat.utils.extend.setShow
import com.zalrorel.winkchat.utils.extend.toColor
import com.zalrorel.winkchat.utils.extend.toDimenInt
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.family.FamilyActivity
import com.zalrorel.winkchat.view.fragment.NewBaseFragment
import com.zalrorel.winkchat.view.iwidget.HeaderView
import com.zalrorel.winkchat.view.iwidget.NoItemView
import com.zalrorel.winkchat.view.iwidget.PreviewTextView
import com.lt.ltviewsx.lt_recyclerview.BaseLtAdapterOneType
import com.lt.ltviewsx.lt_recyclerview.BaseLtViewHolder
import com.lt.ltviewsx.lt_recyclerview.LTRecyclerView
import com.lt.ltviewsx.lt_recyclerview.ViewFind
import com.tencent.bugly.crashreport.CrashReport
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import kotlinx.android.extensions.LayoutContainer
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.WrapPagerIndicator

/**
 * These values are passed as the RANK_TYPE argument and sent as the type to getFamilyRankList.
 * Values 1–3 also choose the score icon.
 */
const val FAMILY_RANK_TYPE_WEALTH = 1

const val FAMILY_RANK_TYPE_CHARM = 2

const val FAMILY_RANK_TYPE_ACTIVE = 3

const val FAMILY_RANK_TYPE_NEW = 4

/**
 * Scope values for the daily and weekly pages. The pager adapter passes the literals 1 and 2,
 * which match these.
 */
const val FAMILY_RANK_ITEM_TYPE_DAY = 1

const val FAMILY_RANK_ITEM_TYPE_WEEK = 2

class FamilyRankListItemFragment : NewBaseFragment() {
    lateinit var simplePagerTitleView: CustomPagerTitleView
    /**
     * Assigned in initView before the pager creates any page, because getDataAndRefreshView posts
     * its countdowns on it.
     */
    private lateinit var mTimer: Handler
    val titles by lazy(LazyThreadSafetyMode.NONE) {
        arrayOf(
            getString(R.string.Rank_DailyList),
            getString(R.string.RankList_Weekly)
        )
    }
    var offset = 0
    /**
     * Holds the countdown runnables currently posted, so monDestroy can cancel them all.
     */
    private var runnableList = ArrayList<Runnable>()
    /**
     * Maps a scope (1 day, 2 week) to its latest countdown. A reload replaces the old entry
     * instead of starting a second timer for the same page.
     */
    private val pageRunnables = HashMap<Int, Runnable>()
    /**
     * Falls back to 0 without arguments. In that case the list rows show the active icon and the
     * podium shows the coin icon, because both fall into their else branches.
     */
    val type by lazy {
        arguments?.getInt(RANK_TYPE) ?: 0
    }
    /**
     * The day label has one character replaced before it is used in the reset text.
     */
    private val DAY by lazy(LazyThreadSafetyMode.NONE) { getString(R.string.Time_Day).replace("天", "日") }
    private val WEEK by lazy(LazyThreadSafetyMode.NONE) { getString(R.string.Common_Week) }

    companion object {
        val RANK_TYPE = "rank_type"
        /**
         * Stores the rank type in the arguments bundle, which the lazy type property reads later.
         */
        fun instanceOf(type: Int): FamilyRankListItemFragment {
            val f = FamilyRankListItemFragment()
            val bun = Bundle()
            bun.putInt(RANK_TYPE, type)
            f.arguments = bun
            return f
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_all_rank_list_item
    }

    override fun initView(rootView: View) {
        super.initView(rootView)
        // The Handler must exist before the adapter below is set, since creating a page loads data
        // and posts a countdown on it.
        mTimer = Handler()
        val mAllRankItemIndicator = requireView().findViewById<MagicIndicator>(R.id.allRankItemIndicator)
        val commonNavigator = CommonNavigator(activity)
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int = titles.size

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val simplePagerTitleView = CustomPagerTitleView(context)
                simplePagerTitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
                simplePagerTitleView.text = titles[index]
                simplePagerTitleView.setSelectedColor(Color.parseColor("#FFFFFFFF"))
                simplePagerTitleView.setNormalColor(Color.parseColor("#FFFFFFFF"))
                simplePagerTitleView.setSelectBackground(
                    ContextCompat.getDrawable(
                        commonNavigator.getActivity(),
                        R.mipmap.family_rank_indicator_bg
                    )
                )
                // A tab click only changes the pager page; the indicator follows through
                // ViewPagerHelper.bind.
                simplePagerTitleView.setOnClickListener {
                    requireView().findViewById<ViewPager>(R.id.allRankItemVp).currentItem = index
                }
                return simplePagerTitleView
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                return WrapPagerIndicator(context)
            }

        }
        mAllRankItemIndicator.navigator = commonNavigator
        ViewPagerHelper.bind(
            requireView().findViewById<MagicIndicator>(R.id.allRankItemIndicator),
            requireView().findViewById<ViewPager>(R.id.allRankItemVp)
        )
        val allRankItemVp = requireView().findViewById<ViewPager>(R.id.allRankItemVp)
        // There are only two pages, so a limit of 2 keeps both created. Each one loads its ranking
        // and runs its own countdown.
        allRankItemVp.offscreenPageLimit = 2
        allRankItemVp.adapter = object : PagerAdapter() {
            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                // Position 0 builds the daily page (scope 1), and every other position builds the
                // weekly page (scope 2).
                val view = createView(if (position == 0) 1 else 2)
                container.addView(view)
                return view
            }

            override fun getCount(): Int {
                return 2
            }

            override fun isViewFromObject(view: View, obj: Any): Boolean {
                return view == obj
            }
        }
    }

    /**
     * Builds one scope's page. The inflated layout is the podium header, added as a head view of
     * the new LTRecyclerView, which is what gets returned. The items list and the adapter are
     * handed by reference to getDataAndRefreshView, which refills them on each load.
     */
    fun createView(scope: Int): View {
        val lt_recyclerView = LayoutInflater.from(activity).inflate(R.layout.family_rank_list_layout, null)
        val rv = LTRecyclerView(lt_recyclerView.context)
        val items = mutableListOf<RankItemBean>()
        val allRankAdapter =
            object : BaseLtAdapterOneType<RankItemBean>(items, R.layout.family_rank_list_item_layout) {
                override fun setData(v: ViewFind, b: RankItemBean, i: Int, h: BaseLtViewHolder) {
                    // Rows without a family are left unbound and keep whatever the recycled view
                    // showed before.
                    val family = (b as RankItemBean).family ?: return
                    v as LayoutContainer
                    v.containerView.findViewById<HeaderView>(R.id.headViewFamily).setHeadUrl(family.icon)
                    v.containerView.findViewById<HeaderView>(R.id.headViewFamily).setOnClickListener(object :OnPreventRepeatedClickListener(500){
                        override fun onPreventClick(v: View?) {
                            if (v == null) uploadNullPointerException()
                            enterFamilyPage(family.fid)
                        }
                    })
                    // The level icon is set only while the fragment has a context.
                    this@FamilyRankListItemFragment.context?.let { v.containerView.findViewById<ImageView>(R.id.ivFamilyLevel).setImageResource(getFamilyLevelIconResId(family.lvl)) }
                    v.containerView.findViewById<TextView>(R.id.tvFamilyName).text = family.name
                    v.containerView.findViewById<TextView>(R.id.tvFamilyId).text = "ID:" + family.no
                    v.containerView.findViewById<PreviewTextView>(R.id.tvFamilyRankNum).text = b.no.toString()
                    v.containerView.findViewById<TextView>(R.id.tvFamilyCoin).text =
                        b.score.toString()
                    // Type 1 uses the coin icon, type 2 the charm icon, and any other value the
                    // active icon, placed at the end of the score text.
                    v.containerView.findViewById<TextView>(R.id.tvFamilyCoin)
                        .setCompoundDrawablesRelativeWithIntrinsicBounds(
                            0, 0, when (type) {
                                1 -> R.mipmap.icon_jinbi2
                                2 -> R.mipmap.room_charm_mic_item
                                else -> R.mipmap.img_family_active
                            }, 0
                        )
                }

            }
        rv.adapter = allRankAdapter
        rv.refreshLayout.isEnabled = false
        rv.setRefresh(false, false)
        // The 74dp bottom padding, together with clipToPadding false, lets the last rows scroll
        // clear of that bottom space.
        rv.recyclerView.setPadding(0,0,0, 74.dp().toInt())
        rv.recyclerView.clipToPadding = false
        val noItemView = NoItemView(lt_recyclerView.context).apply {
            val margin = R.dimen.dp20.toDimenInt()
            tv.layoutParams = LinearLayout.LayoutParams(-2, -2).apply {
                topMargin = margin
                leftMargin = R.dimen.dp50.toDimenInt()
                rightMargin = leftMargin
            }
            iv.setImageResource(R.mipmap.img_empty_phb)
            tv.text = ""
            tv.setTextColor("#D2D2D2".toColor())
            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
        }
        // The 300dp top margin puts the empty-state view below the podium header.
        rv.setNoItemView(noItemView, FrameLayout.LayoutParams(-1, -2).apply {
            topMargin = R.dimen.dp300.toDimenInt()
        })
        allRankAdapter.addHeadView(lt_recyclerView)
        // Every AttentionChangedEvent reloads this page. Each page subscribes on its own, so one
        // event reloads both the daily and the weekly page.
        RxBus2.getInstance().toObservable(AttentionChangedEvent::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<Any> {
                    override fun onSubscribe(d: Disposable) {
                        add(d)
                    }

                    override fun onError(e: Throwable) {
                        CrashReport.postCatchedException(e)
                    }

                    override fun onComplete() {
                    }

                    override fun onNext(e: Any) {
                        try {
                            getDataAndRefreshView(lt_recyclerView, items, allRankAdapter, scope, rv)
                        } catch (t: Throwable) {
                            onError(t)
                        }
                    }
                })
        // Initial load. It runs once the page view has been assembled.
        getDataAndRefreshView(lt_recyclerView, items, allRankAdapter, scope, rv)
        return rv
    }

    /**
     * Fetches the ranking for this fragment's type and the given scope at the current offset. It
     * then restarts the page's countdown and fills the header podium and the list. It calls itself
     * again from the countdown once the time runs out.
     */
    private fun getDataAndRefreshView(
        v: View,
        items: MutableList<RankItemBean>,
        allRankAdapter: BaseLtAdapterOneType<RankItemBean>,
        scope: Int,
        rv: LTRecyclerView
    ) {
        main {
            val item: RankItem = IPost.getFamilyRankList(type, scope, offset).checkAndGet(this@FamilyRankListItemFragment)
            dismissLoading()
            // item.cd is the number of seconds to count down. With cd = 3, the ticks show 2, 1 and
            // 0 at one, two and three seconds. At four seconds the count reaches -1 and triggers a
            // reload, which does not post again.
            var timeCount = item.cd
            // Ticks the reset countdown every second and reloads the ranking once it runs out
            val runnable = object : Runnable {
                override fun run() {
                    timeCount--
                    if (timeCount < 0) {
                        getDataAndRefreshView(v, items, allRankAdapter, scope, rv)
                        return
                    }
                    // Fills the reset text with the day or week label twice and the remaining time
                    // formatted by date2sdf_ddHHmmss.
                    v.findViewById<TextView>(R.id.tvFamilyRankItemTips)
                        .text = getString(
                        R.string.Rank_ResetRule,
                        if (scope == 1) DAY else WEEK,
                        if (scope == 1) DAY else WEEK,
                        DateUtils.date2sdf_ddHHmmss(timeCount)
                    )
                    mTimer.postDelayed(this, 1000)
                }
            }
            // put returns the countdown this scope had before. That one is removed from the
            // handler and from runnableList, so each page keeps only one running timer.
            pageRunnables.put(scope, runnable)?.let { previous ->
                mTimer.removeCallbacks(previous)
                runnableList.remove(previous)
            }
            runnableList.add(runnable)
            mTimer.postDelayed(runnable, 1000)
            // Shown before the result is read. It stays visible when item.items is null, and
            // afterwards it is visible only if nothing remains after the top three.
            rv.noItemView?.setShow(true)
            // With auto-mirroring off, the podium hat images are not flipped in right-to-left
            // layouts.
            v.findViewById<ImageView>(R.id.ivRankTwoHat).drawable.isAutoMirrored = false
            v.findViewById<ImageView>(R.id.ivRankOneHat).drawable.isAutoMirrored = false
            v.findViewById<ImageView>(R.id.ivRankThreeHat).drawable.isAutoMirrored = false
            item.items?.let { itemsNew ->
                itemsNew as MutableList<RankItemBean>
                // If the fragment is detached, filling is skipped, but the adapter below is still
                // notified.
                activity ?: return@let
                // The first three entries fill the podium in the header, the rest go into the list
                itemsNew.removeFirstOrNull()?.let { firstBean ->
                    v.findViewById<TextView>(R.id.tvFamilyRankOneCoin).text = firstBean.score.toString()
                    v.findViewById<TextView>(R.id.tvFamilyRankOneCoin)
                        .setCompoundDrawablesRelativeWithIntrinsicBounds(
                            0, 0, when (type) {
                                1 -> R.mipmap.icon_jinbi2
                                2 -> R.mipmap.room_charm_mic_item
                                3 -> R.mipmap.img_family_active
                                else -> R.mipmap.icon_jinbi2
                            }, 0
                        )
                    // Without a family, only the score on this podium slot is updated.
                    firstBean.family?.let { family ->
                        v.findViewById<HeaderView>(R.id.hvFamilyRankOne).apply {
                            setOnClickListener(object :OnPreventRepeatedClickListener(500){
                                override fun onPreventClick(v: View?) {
                                    if (v == null) uploadNullPointerException()
                                    enterFamilyPage(family.fid)
                                }
                            })
                        }.setHeadUrl(family.icon)
                        v.findViewById<ImageView>(R.id.ivFamilyLevelOne).setImageResource(getFamilyLevelIconResId(family.lvl))
                        v.findViewById<TextView>(R.id.familyIdOne).text = "ID:" + family.no
                        v.findViewById<TextView>(R.id.familyNameRankOne).text = family.name.toString()
                    }
                }
                itemsNew.removeFirstOrNull()?.let { secondBean ->
                    v.findViewById<TextView>(R.id.tvFamilyRankTwoCoin).text = secondBean.score.toString()
                    v.findViewById<TextView>(R.id.tvFamilyRankTwoCoin)
                        .setCompoundDrawablesRelativeWithIntrinsicBounds(
                            0, 0, when (type) {
                                1 -> R.mipmap.icon_jinbi2
                                2 -> R.mipmap.room_charm_mic_item
                                3 -> R.mipmap.img_family_active
                                else -> R.mipmap.icon_jinbi2
                            }, 0
                        )
                    secondBean.family?.let { family ->
                        v.findViewById<HeaderView>(R.id.hvFamilyRankTwo).apply {
                            setOnClickListener(object :OnPreventRepeatedClickListener(500){
                                override fun onPreventClick(v: View?) {
                                    if (v == null) uploadNullPointerException()
                                    enterFamilyPage(family.fid)
                                }
                            })
                        }.setHeadUrl(family.icon)
                        v.findViewById<ImageView>(R.id.ivFamilyLevelTwo).setImageResource(getFamilyLevelIconResId(family.lvl))
                        v.findViewById<TextView>(R.id.familyIdTwo).text = "ID:" + family.no
                        v.findViewById<TextView>(R.id.familyNameRankTwo).text = family.name.toString()
                    }
                }
                itemsNew.removeFirstOrNull()?.let { thirdBean ->
                    v.findViewById<TextView>(R.id.tvFamilyRankThreeCoin).text = thirdBean.score.toString()
                    v.findViewById<TextView>(R.id.tvFamilyRankThreeCoin)
                        .setCompoundDrawablesRelativeWithIntrinsicBounds(
                            0, 0, when (type) {
                                1 -> R.mipmap.icon_jinbi2
                                2 -> R.mipmap.room_charm_mic_item
                                3 -> R.mipmap.img_family_active
                                else -> R.mipmap.icon_jinbi2
                            }, 0
                        )
                    thirdBean.family?.let { family ->
                        v.findViewById<HeaderView>(R.id.hvFamilyRankThree).apply {
                            setOnClickListener(object :OnPreventRepeatedClickListener(500){
                                override fun onPreventClick(v: View?) {
                                    if (v == null) uploadNullPointerException()
                                    enterFamilyPage(family.fid)
                                }
                            })
                        }.setHeadUrl(family.icon)
                        v.findViewById<ImageView>(R.id.ivFamilyLevelThree).setImageResource(getFamilyLevelIconResId(family.lvl))
                        v.findViewById<TextView>(R.id.familyIdThree).text = "ID:" + family.no
                        v.findViewById<TextView>(R.id.familyNameRankThree)
                            .text = family.name.toString()
                    }
                }
                // The list is replaced by the entries left after the podium, meaning rank four
                // onward.
                items.clear()
                items.addAllNotRepeat(itemsNew)
                // With exactly three results, the podium fills and the empty-state view is shown
                // under it.
                rv.noItemView?.setShow(itemsNew.isEmpty())
            }
            // This runs even when item.items is null.
            allRankAdapter.notifyDataSetChanged()
        }
    }

    /**
     * requireActivity throws if the fragment is no longer attached to an activity. The fid is
     * passed as the "fid" extra.
     */
    private fun enterFamilyPage(fid: String) {
        val mContext=requireActivity()
        val intent = Intent(mContext, FamilyActivity::class.java)
        intent.putExtra("fid", fid)
        mContext.startActivity(intent)
    }

    /**
     * Removes every countdown still posted, so none of them fires or reloads after the fragment is
     * destroyed.
     */
    override fun monDestroy() {
        super.monDestroy()
        for (r in runnableList) {
            mTimer.removeCallbacks(r)
        }
        runnableList.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
