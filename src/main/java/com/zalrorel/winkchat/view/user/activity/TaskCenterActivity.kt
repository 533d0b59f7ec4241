/*
 * Builds a task center screen with three parts: a seven-column daily sign-in grid, a task list,
 * and a coin pool panel with a countdown and yesterday's winner. initView wires two header
 * shortcuts, then calls initSign, initTask and initCoinSign in that order, and listens on RxBus2
 * for a socket event that reloads the task list. The sign and task calls run on the io scheduler
 * and deliver to the main thread through NetResult callbacks, while the coin pool panel uses
 * checkAndGet calls inside main blocks. signAdapter.signData and taskAdapter's rows are shared
 * state refreshed from several places: grid taps, task jumps, reward claims and socket events.
 */
package com.zalrorel.winkchat.view.user.activity

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.Window
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.Switch
import android.widget.TextView

import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.bus.RxBus2
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.beans.SignItemBean
import com.zalrorel.winkchat.model.beans.SocketEvent
import com.zalrorel.winkchat.model.beans.TaskData
import com.zalrorel.winkchat.model.beans.TaskItem
import com.zalrorel.winkchat.model.beans.TaskRewardBean
import com.zalrorel.winkchat.model.http.IPost
import com.zalrorel.winkchat.model.http.NetResult
import com.zalrorel.winkchat.model.http.checkAndGet
import com.zalrorel.winkchat.module.nearby.DynamicActivity
import com.zalrorel.winkchat.utils.DialogUtilKt
import com.zalrorel.winkchat.utils.RegisterThemeUtils
import com.zalrorel.winkchat.utils.SPUtil
import com.zalrorel.winkchat.utils.loop
import com.zalrorel.winkchat.utils.main
import com.zalrorel.winkchat.utils.showBottomPayDialog
import com.zalrorel.winkchat.utils.showLoading
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.activity
import com.zalrorel.winkchat.utils.extend.forEach
import com.zalrorel.winkchat.utils.extend.format
import com.zalrorel.winkchat.utils.extend.hide
import com.zalrorel.winkchat.utils.extend.loadUrlNew
import com.zalrorel.winkchat.utils.extend.setTextAndCheckMax2
import com.zalrorel.winkchat.utils.extend.show
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.MainHomeActivity
import com.zalrorel.winkchat.view.WhiteBaseActivity
import com.zalrorel.winkchat.view.alert.showSignResultDialog
import com.zalrorel.winkchat.view.iwidget.PreviewTextView
import com.zalrorel.winkchat.view.settings.SettingAccountBindActivity
import com.zalrorel.winkchat.view.user.MallTypeActivity
import com.zalrorel.winkchat.view.user.MyWalletActivity
import com.zalrorel.winkchat.view.user.UserInfoActivity
import com.zalrorel.winkchat.view.user.UserInfoEditActivityNew
import com.zalrorel.winkchat.view.user.VIPActivity
import com.zalrorel.winkchat.view.user.adapter.SignTaskAdapter
import com.zalrorel.winkchat.view.user.adapter.TaskAdapter
import com.zalrorel.winkchat.view.web.JavaScriptParse
import com.tencent.bugly.crashreport.CrashReport

import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

import kotlinx.coroutines.cancel

//任务中心
class TaskCenterActivity : WhiteBaseActivity() {

    /**
     * Assigned only in initSign. taskJump's "CheckInOnce" path reads it, so initSign must run
     * before any task row can be clicked, or access throws UninitializedPropertyAccessException.
     */
    private lateinit var signAdapter: SignTaskAdapter

    override fun getLayoutId(): Int {
        return R.layout.activity_new_task
    }

    /**
     * Created on first use, which is initTask binding it to the list.
     */
    internal val taskAdapter by lazy { TaskAdapter() }

    override fun initView() {
        setTitleName(R.string.rw_rwzx)
        // A null view is only reported; the method does not return, so navigation still happens.
        // Every click handler here follows the same pattern with a 500 argument.
        findViewById<FrameLayout>(R.id.jindou).setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                if (v == null) {
                    uploadNullPointerException()
                }
                startActivity(Intent(this@TaskCenterActivity, MallTypeActivity::class.java))
            }
        })
        findViewById<FrameLayout>(R.id.jinbi).setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                if (v == null) {
                    uploadNullPointerException()
                }
                startActivity(Intent(this@TaskCenterActivity, MyWalletActivity::class.java).apply {
                    putExtra("position", 1)
                })
            }
        })

        // initSign goes first so signAdapter is set before the task list can trigger a
        // "CheckInOnce" jump that uses it.
        initSign()

        initTask()
        initCoinSign()
        // The Disposable is handed to add as soon as the subscription starts; no disposal is done
        // elsewhere in this class.
        RxBus2.getInstance().toObservable(SocketEvent::class.java).observeOn(AndroidSchedulers.mainThread()).subscribe(object : Observer<Any> {
            override fun onComplete() {
            }

            override fun onSubscribe(d: Disposable) {
                add(d)
            }

            // Only event code -329 reloads the task list. Any exception, including a failed cast
            // of t, is caught and passed to this observer's own onError, so it is reported to
            // Bugly instead of being thrown out of onNext.
            override fun onNext(t: Any) {
                try {
                    if ((t as SocketEvent).code == -329) {
                        getTaskData()
                    }
                } catch (e: Throwable) {
                    onError(e)
                }
            }

            override fun onError(e: Throwable) {
                CrashReport.postCatchedException(e)
            }
        })
    }

    internal fun formatHHmmss(time: Long): String {
        // The formatter uses UTC, so the formatted time is the plain duration in any device
        // zone. 3,661,000 ms prints 01:01:01. Since
        // only hour-of-day is shown, durations of 24 hours or more wrap back to 00.
        val date = Date(time)
        // A new formatter is built on each call, which the countdown makes once per second.
        return SimpleDateFormat("HH:mm:ss", Locale.ENGLISH).apply { timeZone = TimeZone.getTimeZone("UTC") }.format(date)
    }

    /**
     * Fills the coin pool panel. A joined user gets a countdown and no join button; otherwise the
     * countdown views are hidden. This method only ever hides views, and reInitCoinSign shows them
     * again before it reruns.
     */
    private fun initCoinSign() {
        main {
            val info = IPost.account_bigWinnerInfo().checkAndGet()
            findViewById<TextView>(R.id.tvCoin).text = info.current_pool.toString()
            val user = info.user
            if (info.join) {
                findViewById<PreviewTextView>(R.id.tvTry).hide()
                // deadline is in seconds and is converted to milliseconds for formatHHmmss.
                var time = info.deadline * 1000L
                // 每秒刷新倒计时，结束后重新加载
                loop {
                    findViewById<TextView>(R.id.tvTime).text = formatHHmmss(time)
                    time -= 1000L
                    // With deadline 2 the display shows 00:00:02, 00:00:01, then 00:00:00; time
                    // then reaches -1000, so the scope is cancelled and the panel is fetched
                    // again.
                    if (time < 0) {
                        cancel()
                        reInitCoinSign()
                    }
                    // This result value, 1000L, is handed back to loop on each pass.
                    1000L
                }
            } else {
                findViewById<TextView>(R.id.tv2).hide()
                findViewById<TextView>(R.id.tvTime).hide()
            }
            // No winner from yesterday hides that row and switches ivBg to the alternate
            // bigwinner_s background.
            if (user == null) {
                findViewById<LinearLayoutCompat>(R.id.llYesterdayUser).hide()
                findViewById<ImageView>(R.id.ivBg).background = ContextCompat.getDrawable(this@TaskCenterActivity, R.mipmap.bigwinner_s)
            } else {
                findViewById<ImageView>(R.id.ivHead).loadUrlNew(user.photo_url, false, "true")
                // A null name becomes an empty string before setTextAndCheckMax2 applies its limit
                // of 5.
                findViewById<TextView>(R.id.tvName).setTextAndCheckMax2(user.name ?: "", 5)
                findViewById<TextView>(R.id.tvYesterdayCoin).text = info.coins.toString()
                val nameView = findViewById<TextView>(R.id.tvName)
                // One listener is shared by the name and the avatar. It opens that user's profile
                // by id, with FLAG_ACTIVITY_SINGLE_TOP.
                val userListener = object : OnPreventRepeatedClickListener(500) {
                    override fun onPreventClick(v: View?) {
                        if (v == null) {
                            uploadNullPointerException()
                        }
                        val activity = nameView.activity
                        activity.startActivity(Intent(activity, UserInfoActivity::class.java).apply {
                            putExtra("account_key", user.id)
                            addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                        })
                    }
                }
                nameView.setOnClickListener(userListener)
                findViewById<ImageView>(R.id.ivHead).setOnClickListener(userListener)
                findViewById<ImageView>(R.id.ivBg).background = ContextCompat.getDrawable(this@TaskCenterActivity, R.mipmap.bigwinner)
            }
            findViewById<ImageView>(R.id.ivHelp).setOnClickListener(object : OnPreventRepeatedClickListener(500) {
                override fun onPreventClick(v: View?) {
                    if (v == null) {
                        uploadNullPointerException()
                    }
                    val activity: Activity = this@TaskCenterActivity
                    // No help dialog is built once the activity is finishing.
                    if (!activity.isFinishing) {
                        // window is assigned inside initDialog's lambda. Reading window.decorView
                        // right after requires initDialog to run that lambda before it returns.
                        lateinit var window: Window
                        val dialog = DialogUtilKt.initDialog(activity, DialogUtilKt.DialogPosition.CENTER) {
                            window = it
                            it.setContentView(R.layout.d_cs_help)
                        }
                        val decorView = window.decorView
                        decorView.findViewById<TextView>(R.id.tvCSContent).text = R.string.dyj_dyjgzjs.toText()
                        decorView.findViewById<PreviewTextView>(R.id.tvCSClose).setOnClickListener(object : OnPreventRepeatedClickListener(500) {
                            override fun onPreventClick(v: View?) {
                                if (v == null) {
                                    uploadNullPointerException()
                                }
                                dialog.dismiss()
                            }
                        })
                    }
                }
            })
            findViewById<PreviewTextView>(R.id.tvTry).clickSuspend {
                // A missing user, a missing coin value or a non-numeric string all count as 0. For
                // example, "99" or "abc" both open the pay dialog with 6, and the join is skipped.
                val currCoin = UserManager.getInstance()?.userInfo?.coin?.toIntOrNull() ?: 0
                if (currCoin < 100) {
                    showBottomPayDialog(6)
                    return@clickSuspend
                }
                DialogUtilKt.aShowTipsDialog(
                    this@TaskCenterActivity,
                    R.string.Common_Tips.toText(),
                    R.string.tc_cydyjyxm.toText().format(info.amount_bets)
                )
                // After the join call, reInitCoinSign fetches the pool again, so the panel
                // switches to the joined layout with its countdown.
                showLoading()
                IPost.account_joinBigWinner().checkAndGet()
                reInitCoinSign()
            }
        }
    }

    /**
     * Showing every child of cl restores views an earlier run hid (tvTry, tv2, tvTime,
     * llYesterdayUser) before initCoinSign decides again what to hide.
     */
    internal fun reInitCoinSign() {
        findViewById<ConstraintLayout>(R.id.cl).forEach(View::show)
        initCoinSign()
    }

    private fun initTask() {
        findViewById<RecyclerView>(R.id.taskListView).layoutManager = androidx.recyclerview.widget.LinearLayoutManager(this)
        taskAdapter.setOnItemChildClickListener(object : BaseQuickAdapter.OnItemChildClickListener {
            override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                // Only taps on a row's process child are handled.
                if (view.id == R.id.process) {
                    val item = taskAdapter.getItem(position)
                    if (item != null) {
                        // State 1 claims the reward and state 0 opens the task's target. Any other
                        // state does nothing.
                        when (item.state) {
                            1 -> IPost.getTaskReward(item.dbid).subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(object : NetResult<TaskRewardBean>(this@TaskCenterActivity) {
                                    override fun onSuccess(result: TaskRewardBean) {
                                        result.let {
                                            // force_flush reloads the whole list. Otherwise only
                                            // this row's state is updated and redrawn.
                                            if (it.force_flush) {
                                                getTaskData()
                                            } else {
                                                item.state = it.state
                                                // The row is found again by dbid rather than by the
                                                // clicked position, because getTaskData may have
                                                // replaced the list while the request was in flight.
                                                // -1 means the item is gone, and nothing is redrawn.
                                                val index = taskAdapter.data.indexOfFirst { it.dbid == item.dbid }
                                                if (index > -1) {
                                                    adapter.refreshNotifyItemChanged(index)
                                                }
                                            }

                                        }
                                    }
                                })

                            0 -> {
                                taskJump(item)
                            }
                        }
                    }
                }
            }
        })
        findViewById<RecyclerView>(R.id.taskListView).adapter = taskAdapter
        getTaskData()
    }

    /**
     * Called at start, after a forced reward flush, and on socket event -329. Each call replaces
     * the list wholesale.
     */
    internal fun getTaskData() {
        IPost.getTaskData().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetResult<TaskData>(this@TaskCenterActivity) {
                override fun onSuccess(result: TaskData) {
                    result.let {
                        val view = findViewById<View>(R.id.redPoint)
                        // INVISIBLE rather than GONE keeps the dot's layout space when it is
                        // hidden.
                        view.visibility = if (it.red) {
                            View.VISIBLE
                        } else {
                            View.INVISIBLE
                        }
                        findViewById<TextView>(R.id.taskName)
                            .setText(if (it.newbie_finish) R.string.Task_DailyTasks else R.string.Task_UserTasks)
                        // A null task_list leaves the current rows untouched.
                        it.task_list?.let {
                            taskAdapter.replaceData(it)
                        }
                    }
                }
            })
    }

    private fun initSign() {
        // Seven columns, one per day of the sign-in cycle.
        findViewById<RecyclerView>(R.id.rvTask).layoutManager = GridLayoutManager(this, 7)
        // The reminder switch is stored in the "hasShowDialog" store under userId +
        // "showSignDialog" and defaults to true. A null user id gives the key
        // "nullshowSignDialog".
        findViewById<Switch>(R.id.switchRemindToSign).isChecked =
            SPUtil.readBoolean("hasShowDialog", UserManager.getInstance()?.userId + "showSignDialog", true)
        findViewById<Switch>(R.id.switchRemindToSign).setOnCheckedChangeListener { buttonView, isChecked ->
            SPUtil.write("hasShowDialog", UserManager.getInstance()?.userId + "showSignDialog", isChecked)
        }
        signAdapter = SignTaskAdapter(this)
        val adapter: SignTaskAdapter = signAdapter
        adapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(quickAdapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                // Taps do nothing until sign data has loaded, or once today is signed. Only the
                // cell whose position equals days responds. For example, with days 2 only the
                // third cell signs.
                val item = adapter.signData
                if (item != null && !item.signed) {
                    if (position == item.days) {
                        IPost.dailySign().subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(object : NetResult<Int>(this@TaskCenterActivity) {
                                override fun onSuccess(result: Int) {
                                    // After a successful sign, the result dialog gets the tapped
                                    // position. The sign state is then queried again so the grid
                                    // redraws from the server's data.
                                    RegisterThemeUtils.cancleRegisterTheme()
                                    showSignResultDialog(this@TaskCenterActivity, position)
                                    IPost.dailySignQuery().subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(object : NetResult<SignItemBean>(this@TaskCenterActivity) {
                                            override fun onSuccess(result: SignItemBean) {
                                                adapter.signData = result
                                                quickAdapter.notifyDataSetChanged()
                                            }
                                        })

                                }
                            })
                    }

                }
            }
        })
        findViewById<RecyclerView>(R.id.rvTask).adapter = signAdapter
        // Initial load of the sign grid. Until it arrives, signData is unset and taps are ignored.
        IPost.dailySignQuery().subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetResult<SignItemBean>(this@TaskCenterActivity) {
                override fun onSuccess(result: SignItemBean) {
                    signAdapter.signData = result
                    findViewById<RecyclerView>(R.id.rvTask).adapter?.notifyDataSetChanged()
                }
            })
    }

    /**
     * 跳转至前置任务页
     *
     * target_type 0 -> 本地跳转
     * target_type 1 -> webview跳转，用webview打开地址
     */
    internal fun taskJump(item: TaskItem) {
        // target_type 0 maps a target name to a screen, and 1 opens target through
        // JavaScriptParse. Other types do nothing, and unlisted target names fall through the when
        // without any action.
        if (item.target_type == 0) {
            when (item.target) {
                "SendInRoom", "RoomGotGift", "PlayFinger", "OnMicDuration", "CreateRoom", "RoomGotGiftCoin", "PlayWheel", "RoomDonateGift", "RoomOnMic", "EnterRoom", "GetAFollower", "EnterRoomDuration", "PlayVegetable", "SendToNew", "FollowUser" -> { //跳到房间
                    startActivity(Intent(this@TaskCenterActivity, MainHomeActivity::class.java).apply {
                        putExtra("position", 0)
                    })
                }
                //跳到聊天
                "CallFriend", "openViewMessage", "MutualFollow", "Like", "FeedBeLiked" -> startActivity(Intent(this@TaskCenterActivity, MainHomeActivity::class.java).apply {
                    putExtra("position", 2)
                })
                //跳到充值界面
                "ChargeCoin", "Charge" -> startActivity(Intent(this@TaskCenterActivity, MyWalletActivity::class.java).apply {
                    putExtra("mId", 33)
                })
                //跳到修改头像
                "UploadAvatar" -> startActivity(Intent(this@TaskCenterActivity, UserInfoEditActivityNew::class.java))
                //跳到发表动态
                "CreateFeed" -> startActivity(Intent(this@TaskCenterActivity, DynamicActivity::class.java))
                //跳去购买vip界面
                "ChargeVip" -> startActivity(Intent(this@TaskCenterActivity, VIPActivity::class.java).apply {
                    putExtra("mId", 8)
                })
                "Share" -> startActivity(Intent(this@TaskCenterActivity, MainHomeActivity::class.java).apply {
                    putExtra("position", 3)
                })
                //绑定手机号
                "BindPhone" -> startActivity(Intent(this@TaskCenterActivity, SettingAccountBindActivity::class.java))
                "CheckInOnce" ->

                    IPost.dailySign().subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(object : NetResult<Int>(this@TaskCenterActivity) {
                            override fun onSuccess(result: Int) {
                                IPost.dailySignQuery().subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(object : NetResult<SignItemBean>(this@TaskCenterActivity) {
                                        override fun onSuccess(result: SignItemBean) {
                                            showSignResultDialog(this@TaskCenterActivity, result.days - 1) // the day just signed
                                            signAdapter.signData = result
                                            signAdapter.notifyDataSetChanged()
                                        }
                                    })

                            }
                        })
            }
        } else if (item.target_type == 1) {
            JavaScriptParse(this@TaskCenterActivity).openActivity(item.target)
        }
    }
}
