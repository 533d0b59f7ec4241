/*
 * Shows one rank board with a day tab and a week tab. initView attaches a CommonNavigator title
 * bar (filled by RankTitleAdapter) to a two-page ViewPager and binds the two so they stay in step.
 * Each page comes from createView, which builds an LTRecyclerView whose adapter, event-bus
 * observer and first data load all receive the same item list. The click listeners in this package
 * reach back through refresh.fragment into enterUserInfo and enterLiveRoom. Runnables kept in
 * runnableList are removed from mTimer in monDestroy.
 */
package com.zalrorel.winkchat.chatRoom

import android.Manifest
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.viewpager.widget.PagerAdapter
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.bus.RxBus2
import com.zalrorel.winkchat.bus.busBeans.AttentionChangedEvent
import com.zalrorel.winkchat.chatRoom.wiget.CustomPagerTitleView
import com.zalrorel.winkchat.model.beans.AllRankItemBean
import com.zalrorel.winkchat.utils.PermissionsUtil
import com.zalrorel.winkchat.utils.extend.toColor
import com.zalrorel.winkchat.utils.extend.toDimenInt
import com.zalrorel.winkchat.utils.main
import com.zalrorel.winkchat.view.BaseActivity
import com.zalrorel.winkchat.view.audio.room.BaseAudioRoomActivity
import com.zalrorel.winkchat.view.audio.room.util.RoomUtils
import com.zalrorel.winkchat.view.fragment.NewBaseFragment
import com.zalrorel.winkchat.view.iwidget.NoItemView
import com.zalrorel.winkchat.view.user.UserInfoActivity
import com.lt.ltviewsx.lt_recyclerview.BaseLtAdapterOneType
import com.lt.ltviewsx.lt_recyclerview.LTRecyclerView
import io.reactivex.android.schedulers.AndroidSchedulers
import kotlin.jvm.internal.Ref
import kotlinx.android.synthetic.main.fragment_all_rank_list_item.*
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator

const val RANK_TYPE_MAGNATE = 1                       //  富豪榜
const val RANK_TYPE_CHARM = 2                            //  魅力榜

/**
 * These values are the scopes createView receives: page 0 gets 1 and page 1 gets 2, matching the
 * tab order in titles.
 */
const val RANK_ITEM_TYPE_DAY = 1                           //   日榜
const val RANK_ITEM_TYPE_WEEK = 2                         //   周榜

/**
 * 日周榜单
 */
class AllRankListItemFragment : NewBaseFragment() {
    lateinit var mTimer: Handler
    /**
     * The order must match the pager pages, with index 0 the daily page and index 1 the weekly
     * page. Reading it needs the fragment attached, because getString uses its resources.
     */
    val titles: Array<String> by lazy(LazyThreadSafetyMode.NONE) {
        arrayOf(
                getString(R.string.Rank_DailyList),
                getString(R.string.RankList_Weekly)
        )
    }


    var runnableList = arrayListOf<Runnable>()
    /**
     * Built from the Time_Day string by replacing every 天 with 日; ignoreCase false makes the match
     * exact.
     */
    val DAY by lazy (LazyThreadSafetyMode.NONE){
        val string = getString(R.string.Time_Day)
        string.replace("天","日",false)
    }
    val WEEK by lazy (LazyThreadSafetyMode.NONE){
        getString(R.string.Common_Week)
    }

    lateinit var simplePagerTitleView: CustomPagerTitleView


    companion object {
        val RANK_TYPE = "rank_type"
        /**
         * The value is stored under RANK_TYPE and read back by type. A fragment created without
         * this factory has no arguments, so type falls back to 0.
         */
        fun instanceOf(is_day: Int): AllRankListItemFragment {
            val fragment = AllRankListItemFragment()
            val bundle = Bundle()
            bundle.putInt(RANK_TYPE, is_day)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * A missing key also yields 0, because getInt defaults to 0.
     */
    val type: Int by lazy {
        arguments?.getInt(RANK_TYPE) ?: 0
    }

    override fun initView(rootView: View) {
        super.initView(rootView)

        // The Handler binds to the looper of the thread calling initView.
        mTimer = Handler()

        //初始化标题栏
        allRankItemIndicator.navigator = CommonNavigator(activity).apply {
            adapter = RankTitleAdapter(this, this@AllRankListItemFragment)
        }

        // Binding makes the indicator follow page scrolls; tab clicks move the pager through
        // RankTitleAdapter.
        ViewPagerHelper.bind(allRankItemIndicator, allRankItemVp)

        //数据填充
        allRankItemVp.apply {
            // There are two pages and the limit is 2, so both pages stay attached once created and
            // are not rebuilt on tab switches.
            offscreenPageLimit = 2
            adapter = object : PagerAdapter() {
                // instantiateItem returns the page view itself as its key, so an identity
                // comparison is enough.
                override fun isViewFromObject(view: View, obj: Any) = view == obj
                override fun getCount() = 2
                override fun instantiateItem(container: ViewGroup, position: Int): Any {
                    // Position 0 maps to scope 1 (day) and any other position maps to scope 2
                    // (week).
                    val view = createView(if (position == 0) 1 else 2)
                    container.addView(view)
                    return view
                }
            }
        }


    }

    /**
     * Returns the recycler, not the inflated layout. The inflated all_rank_list_layout becomes the
     * adapter's head view above the rows.
     */
    fun createView(scope: Int): View {
        val view = LayoutInflater.from(activity).inflate(R.layout.all_rank_list_layout, null)

        val allRankListRecycler = LTRecyclerView(view.context)
        // The ObjectRef wraps the one list that the adapter, the AttentionChangedEvent observer
        // and getDataAndRefreshView all receive.
        val items = Ref.ObjectRef<List<AllRankItemBean>>()
        items.element = ArrayList<AllRankItemBean>()
        val list = items.element

        // The same list is passed both as the data list and as oneLists.
        val adapter: BaseLtAdapterOneType<AllRankItemBean> = AllRankAdapter(list,
                R.layout.all_rank_list_item_layout, oneLists = list,
                oneLayouts = R.layout.all_rank_list_item_layout,
                allRankListFragment = this
        )
        allRankListRecycler.setAdapter(adapter)

        // Pull-to-refresh is turned off, so this page does not reload by pulling.
        allRankListRecycler.getRefreshLayout().isEnabled = false
        allRankListRecycler.setRefresh(false, false)

        // Empty-state view the recycler shows when it has no items; it is placed with a dp400 top
        // margin.
        NoItemView(view.context).apply {
            val text = getString(R.string.Rank_SeatWait)
            val marginTop = toDimenInt(R.dimen.dp20)
            iv.setImageResource(R.mipmap.img_empty_phb)
            tv.text = text
            tv.layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT)
                    .apply {
                        topMargin = marginTop
                        leftMargin = toDimenInt(R.dimen.dp50)
                        rightMargin = leftMargin
                    }
            tv.setTextColor(toColor("#D2D2D2"))
            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
        }.also { noItemView ->
            allRankListRecycler.setNoItemView(noItemView, FrameLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT)
                    .apply {
                        topMargin = toDimenInt(R.dimen.dp400)
                    })
        }

        adapter.addHeadView(view)

        // Each created page adds its own subscription. RankTwoFollowResult and
        // RankThreeFollowResult post AttentionChangedEvent after a follow, and the observer
        // receives it on the main thread together with this page's view, list, adapter and scope.
        RxBus2.getInstance().toObservable(AttentionChangedEvent::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(AllRankListItemFragmentRxBusObserver(this, this, view, items, adapter, scope, allRankListRecycler))

        // The page's first load starts here, after the subscription, using the shared list.
        getDataAndRefreshView(view, items.element, adapter, scope, allRankListRecycler)

        return allRankListRecycler
    }

    fun getDataAndRefreshView(view:View,items:List<AllRankItemBean>,adapter:BaseLtAdapterOneType<AllRankItemBean>,scope:Int,allRankListRecycler:LTRecyclerView){
        // DataRefreshFunction is given everything needed to fill this page and is handed to main.
        main(DataRefreshFunction(this,scope,view,items,adapter,allRankListRecycler))
    }


    /**
     * 进入用户信息页面
     */
    fun enterUserInfo(userId: String) {
        // activity!! throws if the fragment is no longer attached.
        val context: Context = activity!!
        context.startActivity(Intent(context, UserInfoActivity::class.java).apply {
            putExtra("account_key", userId)
        })
    }

    /**
     * 进入直播间
     */
    fun enterLiveRoom(roomId: Int) {
        // RECORD_AUDIO must be granted before the room opens. Once it is, msgID is incremented
        // before RoomUtils.enterRoom is called.
        PermissionsUtil.requestPermission(activity, object : PermissionsUtil.OnOkPermissionCallBack() {
            override fun onPermissionOk() {
                BaseAudioRoomActivity.msgID++
                RoomUtils.enterRoom(activity as BaseActivity, roomId)
            }

            // When the system will not prompt for the permission again, a guide dialog naming the
            // microphone permission is shown. activity?.apply skips this if the fragment is
            // detached.
            override fun onPermissionNotAsking(permission: String) {
                activity?.apply {
                    val message: String = getString(R.string.Permission_OpenPermissionGuide, getString(R.string.Permission_Micro))
                    PermissionsUtil.showRemindDialog(this, message)
                }
            }
        }, Manifest.permission.RECORD_AUDIO)
    }


    /**
     * Removes every runnable held in runnableList from mTimer and then clears the list, so none of
     * them runs after destruction.
     */
    override fun monDestroy() {
        super.monDestroy()
        runnableList.forEach {
            mTimer.removeCallbacks(it)
        }
        runnableList.clear()
    }

    override fun getLayoutId() = R.layout.fragment_all_rank_list_item
}
