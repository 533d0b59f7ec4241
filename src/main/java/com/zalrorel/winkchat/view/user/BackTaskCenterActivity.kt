/*
 * Runs a task center screen with two parts: a two-page tab pager of task lists and a seven-day
 * sign-in grid. monCreate calls initView to attach the grid adapter and the reminder switch, then
 * getData4Http builds the pager fragments from the task list, and getDailySign fills signBean and
 * redraws the grid. Red dots on the two tabs start from stored flags in getTabView and are then
 * updated from TaskRedBean events on RxBus2. Tapping today's grid cell signs in, then queries the
 * sign state again, which redraws the grid.
 */
package com.zalrorel.winkchat.view.user

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.recyclerview.widget.GridLayoutManager
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.bus.RxBus2
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.beans.SignItemBean
import com.zalrorel.winkchat.model.beans.TaskBean
import com.zalrorel.winkchat.model.beans.TaskRedBean
import com.zalrorel.winkchat.model.http.checkAndGet
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.model.http.startRequest
import com.zalrorel.winkchat.utils.SPFileName
import com.zalrorel.winkchat.utils.SPUtil
import com.zalrorel.winkchat.utils.ScreenUtil
import com.zalrorel.winkchat.utils.ShapeAndSelectUtil
import com.zalrorel.winkchat.utils.StatusBarUtil
import com.zalrorel.winkchat.utils.main
import com.zalrorel.winkchat.utils.readSP
import com.zalrorel.winkchat.utils.showLoading
import com.zalrorel.winkchat.utils.extend.addPageListener
import com.zalrorel.winkchat.utils.extend.no
import com.zalrorel.winkchat.utils.extend.setBackgroundEx
import com.zalrorel.winkchat.utils.extend.setViewClick
import com.zalrorel.winkchat.utils.extend.showSvga
import com.zalrorel.winkchat.utils.extend.toDimenInt
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.utils.extend.yes
import com.zalrorel.winkchat.view.BaseActivity
import com.zalrorel.winkchat.view.alert.showSignResultDialog
import com.zalrorel.winkchat.view.iwidget.PagerSlidingTabStrip
import com.lt.ltviewsx.lt_recyclerview.BaseAdapterOneType
import com.lt.ltviewsx.lt_recyclerview.BaseLtViewHolder
import com.lt.ltviewsx.lt_recyclerview.ViewFind
import com.tencent.bugly.crashreport.CrashReport
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.activity_task_center2.*
import kotlinx.android.synthetic.main.sign_layout.view.*

class BackTaskCenterActivity : BaseActivity() {

    // Last task list response, stored even when it is null.
    private var taskBean: TaskBean? = null

    // Sign state read by TaskAdapter. While it is null, every grid cell is drawn unsigned and none
    // can be clicked.
    private var signBean: SignItemBean? = null
    private lateinit var tvTitle0: TextView
    private lateinit var tvTitle1: TextView
    // Red dot views for the two tabs. They are set only when getTabView runs, so bus events that
    // arrive earlier find null and change nothing.
    internal var red0: View? = null
    internal var red1: View? = null
    // Set from getData4Http only after a non-null response: index 0 is the newbie or daily page,
    // index 1 is the advanced page.
    private var fragments: List<TaskCenterFragment>? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_task_center2
    }

    override fun isUseDefaultTheme(): Boolean {
        return false
    }

    var d: Disposable? = null

    override fun onFinish() {
        super.onFinish()
        d?.dispose()
    }

    override fun monCreate(savedInstanceState: Bundle?) {
        StatusBarUtil.darkMode(this, true)
        super.monCreate(savedInstanceState)
        tvTitle.text = R.string.Info_TaskCenter.toText()

        initView()
        getData4Http()
        getDailySign()

        // Main-thread listener for TaskRedBean events. Tab 0 shows its dot if daily or newbie work
        // is pending. Tab 1 shows its dot only for advanced work.
        RxBus2.getInstance().toObservable(TaskRedBean::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<TaskRedBean> {

                override fun onSubscribe(d: Disposable) {
                    // The subscription goes to add from BaseActivity rather than into the field d.
                    add(d)
                }

                override fun onNext(bean: TaskRedBean) {
                    try {
                        red0?.visibility = if (bean.daily || bean.newbie) View.VISIBLE else View.INVISIBLE
                        red1?.visibility = if (bean.advance) View.VISIBLE else View.INVISIBLE
                    } catch (e: Throwable) {
                        // Any failure while setting visibility is sent to the same crash report
                        // path as stream errors, so the subscription is not broken by it.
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

    // Reloads the sign state and redraws every grid cell. It runs at start and again after each
    // sign-in tap.
    internal fun getDailySign() {
        main {
            signBean = iPost.dailySignQuery().checkAndGet()
            rvTask.adapter?.notifyDataSetChanged()
        }
    }

    private fun initView() {
        // Seven columns match the seven items of TaskAdapter, so the sign-in days fit in one row.
        rvTask.layoutManager = GridLayoutManager(this, 7)
        rvTask.adapter = TaskAdapter()
        // The key joins the user id with a suffix, so each user keeps a separate setting. When
        // nothing is stored yet, the switch starts on.
        switchRemindToSign.isChecked = SPUtil.readBoolean("hasShowDialog", UserManager.getInstance()?.userId.toString() + "showSignDialog", true)
        switchRemindToSign.setOnCheckedChangeListener { _, isChecked ->
            SPUtil.write("hasShowDialog", UserManager.getInstance()?.userId.toString() + "showSignDialog", isChecked)
        }
    }

    // Shows loading, then fetches the task list. A null response leaves the pager without an
    // adapter.
    fun getData4Http() {
        showLoading()
        main {
            iPost.getTaskList().startRequest(this@BackTaskCenterActivity) { bean ->
                this@BackTaskCenterActivity.taskBean = bean
                if (bean != null) {
                    val finish = bean.newbie_finish
                    val fragments: MutableList<TaskCenterFragment> = ArrayList()
                    // The first page gets type 1 with daily tasks once newbie tasks are finished,
                    // and type 0 with newbie tasks otherwise. The second page is always type 2
                    // with advanced tasks.
                    fragments.add(TaskCenterFragment.create((finish.yes(1) no 0).toInt(), if (finish) bean.dailys else bean.newbies))
                    fragments.add(TaskCenterFragment.create(2, bean.advances))
                    this@BackTaskCenterActivity.fragments = fragments
                    initVp(fragments, finish)
                }
            }
        }
    }

    // Sets up the adapter before tab.setViewPager so the strip can build its tabs from the
    // adapter. The listener below uses tvTitle0 and tvTitle1, which only getTabView assigns.
    internal fun initVp(fragments: List<TaskCenterFragment>, finishNewbie: Boolean) {
        vp.adapter = VPAdapter(supportFragmentManager, fragments, finishNewbie)
        vp.offscreenPageLimit = 100
        tab.setViewPager(vp)
        // Darkens the title of the selected page and greys the other one. Page 0 checks the first
        // branch; any other index counts as page 1.
        vp.addPageListener {
            if (it == 0) {
                tvTitle0.setTextColor(Color.parseColor("#333333"))
                tvTitle1.setTextColor(Color.parseColor("#999999"))
            } else {
                tvTitle0.setTextColor(Color.parseColor("#999999"))
                tvTitle1.setTextColor(Color.parseColor("#333333"))
            }
        }
        tab.shouldExpand = true
        tab.underlineHeight = 0
        tab.indicatorHeight = R.dimen.dp3.toDimenInt()
        tab.textSize = 16
        tab.textColor = Color.parseColor("#989898")
        tab.indicatorColor = Color.parseColor("#333333")
        tab.selectedTextColor = Color.parseColor("#282828")
        tab.setTabBackground(0)
        tab.dividerColor = Color.parseColor("#00DCDCDC")
    }

    // Holds a fixed pair of pages and builds custom tab views: a spacer, the title, and the red
    // dot. finishNewbie picks the first tab's title and which stored flag drives its dot.
    inner class VPAdapter(fm: FragmentManager, private val fragments: List<Fragment>, private val finishNewbie: Boolean) : FragmentPagerAdapter(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT), PagerSlidingTabStrip.DiyViewTabProvider {
        private val dp52: Int = R.dimen.dp52.toDimenInt()
        private val dp12: Int = R.dimen.dp12.toDimenInt()
        private val dp6: Int = R.dimen.dp6.toDimenInt()
        /**
         * Each tab takes half the screen width, matching the two pages in getCount.
         */
        private val width: Int = ScreenUtil.getScreenWidth(this@BackTaskCenterActivity) / 2

        override fun getItem(position: Int): Fragment {
            return fragments[position]
        }

        override fun getItemId(position: Int): Long {
            return System.currentTimeMillis()
        }

        /**
         * Fixed at two, so fragments must hold at least two entries.
         */
        override fun getCount(): Int {
            return 2
        }

        /**
         * Builds each tab's view and records its title and dot in the activity fields. The first
         * tab is padded from the left, and the second is right-aligned and padded from the right.
         */
        @SuppressLint("ResourceType")
        override fun getTabView(position: Int): View {
            return LinearLayout(this@BackTaskCenterActivity).also {

                if (position == 0) {
                    it.setPadding(dp52, dp12, 0, 0)
                } else {
                    it.setPadding(0, dp12, dp52, 0)
                    it.gravity = Gravity.RIGHT
                }
                it.orientation = LinearLayout.HORIZONTAL
                it.layoutParams = ViewGroup.MarginLayoutParams(width, -2)

                val dot = View(this@BackTaskCenterActivity)
                dot.layoutParams = LinearLayout.LayoutParams(dp6, dp6)
                it.addView(dot)

                val textView = TextView(this@BackTaskCenterActivity)
                if (position == 0) {
                    textView.text = textView.context.getString((finishNewbie.yes(R.string.Task_DailyTasks) no R.string.Task_UserTasks))
                    textView.setTextColor(Color.parseColor("#333333"))
                    tvTitle0 = textView
                } else {
                    textView.text = textView.context.getString(R.string.Task_AdvancedTask)
                    textView.setTextColor(Color.parseColor("#999999"))
                    tvTitle1 = textView
                }
                textView.textSize = 16f
                // The view id is the position, 0 or 1.
                textView.id = position
                textView.layoutParams = LinearLayout.LayoutParams(-2, -2)
                it.addView(textView)

                val red = View(this@BackTaskCenterActivity)
                red.layoutParams = LinearLayout.LayoutParams(dp6, dp6)
                red.setBackgroundEx("#FE4945")
                // The starting dot state comes from stored flags. For example, with finishNewbie
                // true, tab 0 reads "daily"; with it false, tab 0 reads "newbie". Tab 1 always
                // reads "advance".
                if (position == 0) {
                    red0 = red
                    red.visibility = if (finishNewbie) {
                        if (SPFileName.RED.readSP("daily", false)) View.VISIBLE else View.INVISIBLE
                    } else {
                        if (SPFileName.RED.readSP("newbie", false)) View.VISIBLE else View.INVISIBLE
                    }
                } else {
                    red1 = red
                    red.visibility = if (SPFileName.RED.readSP("advance", false)) View.VISIBLE else View.INVISIBLE
                }
                it.addView(red)
            }
        }

    }

    // The grid data is the labels "1" to "7". The position i runs from 0 to 6 and is compared with
    // signBean.days.
    inner class TaskAdapter : BaseAdapterOneType<String>((1..7).map { it.toString() }, R.layout.sign_layout) {

        override fun setData(v: ViewFind, b: String, i: Int, h: BaseLtViewHolder) {
            v.run {
                containerView.tvIndex.text = b
                // Every visual state is reset first, because recycled cells may still carry the
                // animation, background or click handler of another day.
                containerView.ivSign.isSelected = i < (signBean?.days ?: 0)
                // Positions 0 to 5 use the box3 images, and position 6, the seventh day, uses
                // box4.
                containerView.ivSign.setImageResource(if (i < 6) R.mipmap.img_box3_n else R.mipmap.img_box4_n)
                containerView.ivSign.background = null
                containerView.ivSign.stopAnimation()
                h.itemView.setOnClickListener(null)
                val bean = this@BackTaskCenterActivity.signBean
                if (bean != null) {
                    // With days = 3 and signed false, positions 0 to 2 show the opened box and a
                    // check mark. Position 3 is today's cell. Positions 4 to 6 stay plain.
                    if (i < bean.days) {
                        containerView.ivSign.setImageResource(if (i < 6) R.mipmap.img_box3_h else R.mipmap.img_box4_h)
                        containerView.ivDot.setImageResource(R.mipmap.icon_check_ok)
                    } else if (i == bean.days && !bean.signed) {
                        containerView.ivSign.background = ShapeAndSelectUtil.createShape(this@BackTaskCenterActivity, "3-#FFFBA600-1-8-#FFFCF4DF")
                        containerView.ivSign.isSelected = true
                        containerView.ivSign.showSvga(if (i < 6) "bluetask" else "purplrtask", 0) {}
                        this@TaskAdapter.setViewClick(h) {
                            main {
                                iPost.dailySign().checkAndGet()
                                // After signing, the state is queried again so the grid moves the
                                // highlight forward, then the result dialog gets the index of the
                                // signed day.
                                getDailySign()
                                showSignResultDialog(this@BackTaskCenterActivity, i)
                            }
                        }
                    }
                }
            }
        }
    }

}
