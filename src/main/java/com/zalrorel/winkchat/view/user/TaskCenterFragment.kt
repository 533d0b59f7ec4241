/*
 * Shows one page of tasks, each with its rewards and a claim-or-go button, and keeps that list in
 * step with server replies and socket pushes. create packs a type and a task list into the
 * arguments. monViewCreated reads them back, binds the tasks to the recycler view and subscribes
 * to socket events that change a task's state and progress in place. A button tap either claims
 * the reward through getTaskReward and then opens showGetedDialog, or hands the task to taskJump.
 * Gift names in rows come from getGift, which caches the configured gift list on first use.
 */
package com.zalrorel.winkchat.view.user

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.SparseArray
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.bus.RxBus2
import com.zalrorel.winkchat.chatRoom.ShareRoomDialog
import com.zalrorel.winkchat.model.beans.Config
import com.zalrorel.winkchat.model.beans.Gift
import com.zalrorel.winkchat.model.beans.SocketEvent
import com.zalrorel.winkchat.model.beans.TaskBean
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.model.http.startRequest
import com.zalrorel.winkchat.utils.DialogUtil
import com.zalrorel.winkchat.utils.DialogUtilKt
import com.zalrorel.winkchat.utils.ShapeAndSelectUtil
import com.zalrorel.winkchat.utils.extend.getActivity
import com.zalrorel.winkchat.utils.extend.loadUrl
import com.zalrorel.winkchat.utils.extend.nullSize
import com.zalrorel.winkchat.utils.extend.setBackgroundEx
import com.zalrorel.winkchat.utils.extend.setOrientationAdapter
import com.zalrorel.winkchat.utils.extend.setShow
import com.zalrorel.winkchat.utils.extend.setViewClick2
import com.zalrorel.winkchat.utils.extend.toColor
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.BaseActivity
import com.zalrorel.winkchat.view.MainHomeActivity
import com.zalrorel.winkchat.view.fragment.BaseFragment
import com.zalrorel.winkchat.view.settings.SettingAccountBindActivity
import com.zalrorel.winkchat.view.web.JavaScriptParse
import com.lt.ltviewsx.lt_recyclerview.BaseLtAdapterOneType
import com.lt.ltviewsx.lt_recyclerview.BaseLtViewHolder
import com.lt.ltviewsx.lt_recyclerview.ViewFind
import com.tencent.bugly.crashreport.CrashReport
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.item_task_center2.view.*
import kotlinx.android.synthetic.main.layout_recyclerview.*

class TaskCenterFragment : BaseFragment() {

    companion object {
        @JvmStatic
        fun create(type: Int, tasks: List<TaskBean.Task>?): TaskCenterFragment {
            return TaskCenterFragment().apply {
                arguments = Bundle().apply {
                    putInt("type", type)
                    putParcelableArray("tasks", tasks?.toTypedArray())
                }
            }
        }
    }

    override fun getLayoutId() = R.layout.layout_recyclerview

    override fun initView() {

    }

    var tasks: MutableList<TaskBean.Task>? = null

    override fun monViewCreated(view: View, savedInstanceState: Bundle?) {
        super.monViewCreated(view, savedInstanceState)
        // A missing argument bundle, a null array or a failed cast all leave tasks as an empty
        // ArrayList, so the tasks!! below cannot fail.
        tasks = arguments?.getParcelableArray("tasks")?.toMutableList() as? MutableList<TaskBean.Task> ?: arrayListOf()
        // getInt already returns 0 for a missing key, so type is 0 both with no bundle and with no
        // "type" entry, and that case gets the header.
        val type = arguments?.getInt("type") ?: 0

        // The three button shapes are built once per view creation and shared by every bound row,
        // not rebuilt on each bind.
        val shape1ActionBar = ShapeAndSelectUtil.createShape(view.context, "#FE5E78-18")
        val shape2ActionBar = ShapeAndSelectUtil.createShape(view.context, "#EEEEEE-18")
        val shape3ActionBar = ShapeAndSelectUtil.createShape(view.context, "#FFF133-18")

        rv.setOrientationAdapter(object : BaseLtAdapterOneType<TaskBean.Task>(tasks!!, R.layout.item_task_center2, null) {
            override fun setData(view: ViewFind, bean: TaskBean.Task?, position: Int, holder: BaseLtViewHolder) {
                view.containerView.tvGet.apply {
                    // State 1 means the reward can be claimed, 2 means it is finished, and any
                    // other value, null included, is drawn as unfinished.
                    when (bean?.state) {
                        1 -> {
                            background = shape1ActionBar
                            text = toText(R.string.Balance_Receive)
                            setTextColor("#ffffff".toColor())
                        }
                        2 -> {
                            background = shape2ActionBar
                            text = getString(R.string.Task_Finished)
                            setTextColor("#999999".toColor())
                        }
                        else -> {
                            background = shape3ActionBar
                            text = toText(R.string.Task_Unfinish)
                            setTextColor("#333333".toColor())
                        }
                    }
                }
                //金币
                bean?.prize?.coin.let { coin ->
                    view.containerView.tvCoin.apply {
                        // A coin reward is shown only when it is above zero. For example, coin 50
                        // shows the Common_Coin text followed by "*50" with its icon, and 0 or
                        // null hides both the text and the icon.
                        if (coin != null && coin > 0) {
                            text = "${getString(R.string.Common_Coin)}*${coin}"
                            setShow(true)
                            view.containerView.ivCoin.setShow(true)
                        } else {
                            setShow(false)
                            view.containerView.ivCoin.setShow(false)
                        }
                    }
                }
                //礼物1
                bean?.prize?.gifts?.getOrNull(0).let { gift ->
                    view.containerView.tvGift.apply {
                        // Only the first two entries of gifts are shown, each only when its count
                        // n is above zero. A gift with id 7 and n 2 shows getGift(7)'s name
                        // followed by "*2", or the Mall_Gift text when the id is not in the cached
                        // config.
                        if (gift != null && gift.n > 0) {
                            text = "${getGift(gift.id)?.name ?: this@TaskCenterFragment.getString(R.string.Mall_Gift)}*${gift.n}"
                            setShow(true)
                            view.containerView.ivGift.setShow(true)
                        } else {
                            setShow(false)
                            view.containerView.ivGift.setShow(false)
                        }
                    }
                }
                //礼物2
                bean?.prize?.gifts?.getOrNull(1).let { gift ->
                    view.containerView.tvGift2.apply {
                        if (gift != null && gift.n > 0) {
                            text = "${getGift(gift.id)?.name ?: this@TaskCenterFragment.getString(R.string.Mall_Gift)}*${gift.n}"
                            setShow(true)
                            view.containerView.ivGift2.setShow(true)
                        } else {
                            setShow(false)
                            view.containerView.ivGift2.setShow(false)
                        }
                    }
                }
                view.containerView.tvName.text = bean?.name
                view.containerView.tvContent.apply {
                    text = bean?.desc
                    // Progress is appended only when the list holds exactly two values. For
                    // example, [3, 5] turns the description into "desc " plus Task_Progress
                    // formatted with 3 and 5.
                    if (bean?.progress.nullSize() == 2) {
                        val (first, second) = bean!!.progress!!
                        text = "$text " + getString(R.string.Task_Progress, first, second)
                    }
                }

                // The handler looks the task up again by adapter position at tap time instead of
                // using the bound bean, so it acts on whatever row now sits at that position.
                setViewClick2(holder, view.containerView.tvGet, 1500) {
                    list[it]?.let { task ->
                        when (task.state) {
                            1 -> {
                                // The server's returned state replaces the local one. The task is
                                // then moved to the end of the adapter list and the list is
                                // redrawn before the reward dialog opens.
                                iPost.getTaskReward(task.dbid).startRequest(this@TaskCenterFragment) {
                                    it?.let { rec ->
                                        task.state = rec.state
                                    }
                                    list.remove(task)
                                    list.add(task)
                                    notifyDataSetChanged()
                                    showGetedDialog(task, getActivity(view.view))
                                    // When the reply asks for a forced refresh, the whole task
                                    // center reloads through getData4Http, but only if the host is
                                    // a BackTaskCenterActivity that is not finishing.
                                    if (it?.force_flush == true) {
                                        (this@TaskCenterFragment.activity as? BackTaskCenterActivity)?.apply { if (!isFinishing) getData4Http() }
                                    }
                                }
                            }
                            // Unfinished tasks (state 0) send the user to where the task can be
                            // done. Other states, such as finished ones, ignore the tap.
                            0 -> {
                                taskJump(task, view)
                            }
                            else -> {

                            }
                        }
                    }
                }
            }

        }.apply {
            if (type == 0)
                addHeadView(View.inflate(this@TaskCenterFragment.context, R.layout.head_task_center, null))
        })
        // Socket events are handled on the main thread because they change the adapter's data and
        // redraw it directly.
        RxBus2.getInstance().toObservable(SocketEvent::class.java).observeOn(AndroidSchedulers.mainThread()).subscribe(object : Observer<Any> {
            override fun onSubscribe(d: Disposable) {
                add(d)
            }

            override fun onNext(value: Any) {
                // A failed cast or JSON read is caught here and passed to onError, so one bad
                // event is reported to Bugly without ending the stream for later events.
                try {
                    (value as SocketEvent).takeIf { it.code == -312 }?.json?.let { json ->
                        val currentId = json.getLongValue("dbid")
                        // Only a task whose dbid matches the event is changed; an unknown dbid is
                        // ignored. The matched task gets the new state and progress and is moved
                        // to the top of tasks before the redraw.
                        tasks?.firstOrNull { it?.dbid == currentId }?.let {
                            it.state = json.getIntValue("state")
                            it.progress = json.getJSONArray("progress")?.toJavaList(Int::class.java)
                            tasks?.remove(it)
                            tasks?.add(0, it)
                            rv?.adapter?.notifyDataSetChanged()
                        }
                    }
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

    // Picks one of three reward dialogs by counting rewards: coins count only when above zero, and
    // each of the first two gifts counts whenever it is non-null, whatever its n. For example, 100
    // coins and one gift give no = 2, so the double dialog shows the gift in slot 1 and the coins
    // in slot 3. With no reward at all, no dialog is shown.
    fun showGetedDialog(task: TaskBean.Task, context: Activity?) {
        var no = 0//数量 区别对话框
        val coin = task.prize?.coin ?: 0
        val getCoin = coin > 0
        if (getCoin) {
            no += 1
        }
        val gift1 = task.prize?.gifts?.getOrNull(0)
        if (gift1 != null) {
            no += 1
        }
        val gift2 = task.prize?.gifts?.getOrNull(1)
        if (gift2 != null) {
            no += 1
        }
        when (no) {
            0 -> {

            }
            1 -> {
                if (getCoin) {
                    DialogUtil.showCenterDialog4(context, R.layout.dialog_get_coin) { view, dialog ->
                        view.findViewById<TextView>(R.id.tvCoin).text = getString(R.string.Common_Coin) + " X" + coin
                        view.findViewById<TextView>(R.id.tvOk).setOnClickListener { DialogUtilKt.tryDismiss(dialog) }
                    }
                } else {
                    (gift1 ?: gift2)?.let { task ->
                        DialogUtil.showCenterDialog4(context, R.layout.dialog_get_gift) { view, dialog ->
                            view.findViewById<ImageView>(R.id.ivGift).setBackgroundEx("${resources.getStringArray(R.array.goods_color_array).random()}-8")
                            val gift = Config.getConfigValue()?.gifts?.firstOrNull { it?.id == task.id }
                            view.findViewById<ImageView>(R.id.ivGift).loadUrl(gift?.video?.cover?.big_url)
                            view.findViewById<TextView>(R.id.tvGiftTop).text = gift?.name
                            view.findViewById<TextView>(R.id.tvGiftBottom).text = "x${task.n}"
                            view.findViewById<TextView>(R.id.tvOkGift).setOnClickListener { DialogUtilKt.tryDismiss(dialog) }
                        }
                    }
                }
            }
            else -> {
                // The double dialog needs gift1 for slot 1. Slot 3 shows the coins when there are
                // any and otherwise the second gift. If gift1 is null, none of the slots are
                // filled and uploadNullPointerException is called instead.
                DialogUtil.showCenterDialog4(context, R.layout.dialog_get_double) { view, dialog ->
                    val colorArray = resources.getStringArray(R.array.goods_color_array)
                    gift1?.let { tg ->
                        val gift = Config.getConfigValue()?.gifts?.firstOrNull { it?.id == tg.id }
                        view.findViewById<ImageView>(R.id.ivGift1).apply {
                            setBackgroundEx("${colorArray.random()}-8")
                            loadUrl(gift?.video?.cover?.big_url)
                            view.findViewById<TextView>(R.id.tvGiftTop1).text = gift?.name
                            view.findViewById<TextView>(R.id.tvGiftBottom1).text = "x${tg.n}"
                        }
                        if (getCoin) {
                            view.findViewById<ImageView>(R.id.ivGift3).apply {
                                setBackgroundEx("${colorArray.random()}-8")
                                setImageResource(R.mipmap.img_txk_xq)
                                view.findViewById<TextView>(R.id.tvGiftTop3).text = getString(R.string.Common_Coin)
                                view.findViewById<TextView>(R.id.tvGiftBottom3).text = "x$coin"
                            }
                        } else {
                            // without a second gift the dialog stays without its close listener
                            gift2?.let {
                                val gift3 = Config.getConfigValue()?.gifts?.firstOrNull { it?.id == gift2.id }
                                view.findViewById<ImageView>(R.id.ivGift3).apply {
                                    setBackgroundEx("${colorArray.random()}-8")
                                    loadUrl(gift3?.video?.cover?.big_url)
                                    view.findViewById<TextView>(R.id.tvGiftTop3).text = gift3?.name
                                    view.findViewById<TextView>(R.id.tvGiftBottom3).text = "x${gift2.n}"
                                }
                            } ?: return@let uploadNullPointerException()
                        }

                        view.findViewById<TextView>(R.id.tvOk).setOnClickListener { DialogUtilKt.tryDismiss(dialog) }
                    } ?: uploadNullPointerException()
                }
            }
        }
    }

    // Maps gift id to its config entry. It is filled lazily by getGift and lives as long as the
    // fragment.
    private val giftNames = SparseArray<Gift>()

    // The cache is filled only while it is empty. If the config is not yet available, it stays
    // empty and the next call tries again. Once filled, later config changes are not picked up. A
    // repeated id replaces the earlier entry, and an unknown id returns null.
    fun getGift(id: Int): Gift? {
        if (giftNames.size() == 0) {
            Config.getConfigValue()?.gifts?.forEach {
                it?.apply {
                    giftNames.append(it.id, it)
                }
            }
        }
        return giftNames.get(id)
    }

    //任务跳转
    fun taskJump(item: TaskBean.Task, view: ViewFind) {
        //是否自定义跳转
        if (item.target_type == 0) {
            // Only tasks with target_type 0 are matched against these built-in names. Each matched
            // branch opens a screen and returns; "WatchAd" returns without doing anything.
            when (item.target) {
                "BindPhone" -> {
                    getActivity(view.view)?.run { startActivity(Intent(this, SettingAccountBindActivity::class.java)) }
                    return
                }
                "Share" -> {
                    ShareRoomDialog.showInviteShareDialog(getActivity(view.view), null)
                    return
                }
                "EnterRoomDuration",
                "EnterRoom",//进入房间
                "RoomOnMic"
                -> {
                    // Room-related tasks open MainHomeActivity at position 0, while social and
                    // feed tasks below use position 2.
                    getActivity(view.view)?.run { startActivity(Intent(this, MainHomeActivity::class.java).putExtra("position", 0)) }
                    return
                }
                "MutualFollow",//互相关注
                "openViewMessage",//打开会话消息列表
                "CreateFeed",//发布Feed条数条件
                "FeedBeLiked",//Feed获赞条件
                "CallFriend",//与好友聊天条件
                "Like" //喜欢朋友条件
                -> {
                    getActivity(view.view)?.run { startActivity(Intent(this, MainHomeActivity::class.java).putExtra("position", 2)) }
                    return
                }
                "RoomDonateGift",//房间赠送礼物
                "RoomGotGift",//房间获赠礼物
                "CreateRoom",//创建房间
                "RoomGotGiftCoin",//房间获赠金币
                "FollowUser"
                -> {
                    getActivity(view.view)?.run { startActivity(Intent(this, MainHomeActivity::class.java).putExtra("position", 0)) }
                    return
                }
                "WatchAd"
                -> {
                    return
                }
                "Charge",//充值
                "ChargeCoin" //充值金币
                -> {
                    getActivity(view.view)?.run { startActivity(Intent(this, MyWalletActivity::class.java).putExtra("mId", 33)) }
                    return
                }
                "ChargeVip"
                -> {
                    getActivity(view.view)?.run { startActivity(Intent(this, VIPActivity::class.java).putExtra("mId", 8)) }
                    return
                }
                "UploadAvatar" -> {
                    getActivity(view.view)?.run { startActivity(Intent(this, UserInfoEditActivityNew::class.java)) }
                    return
                }
                else -> {

                }
            }
        }
        // Tasks whose target_type is not 0, and names not listed above, are passed to
        // JavaScriptParse.openActivity. This expects the row's activity to be a BaseActivity;
        // otherwise the cast throws.
        JavaScriptParse(getActivity(view.view) as BaseActivity).openActivity(item.target)
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

    }

    override fun monDestroyView() {
        super.monDestroyView()
    }

    var adTime: Long = 0

}
