/*
 * Shows a swipeable card stack of recommended users behind an animated intro, and handles the
 * actions on each card. initView builds the views, creates the adapter over meetList, starts the
 * intro and fetches users, then subscribes to CloseRoomEvent. The touch listener drags the card at
 * the layout manager's bottomPosition. touchUp either flings that card out and reports it through
 * onMoveOut, which posts meetLike, or springs it back. Card buttons reach onClicked, and every
 * action there except room_item first checks login. onClicked stores the gift target in curUser,
 * which startDonateGift reads later.
 */
package com.zalrorel.winkchat.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Intent
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.bus.RxBus2
import com.zalrorel.winkchat.bus.busBeans.CloseRoomEvent
import com.zalrorel.winkchat.listener.OnBindingItemClickListener
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.beans.DonatedCallback
import com.zalrorel.winkchat.model.beans.Gift
import com.zalrorel.winkchat.model.beans.LeidaBean
import com.zalrorel.winkchat.model.beans.MicrUserInfo
import com.zalrorel.winkchat.model.beans.NetBean
import com.zalrorel.winkchat.model.beans.StaticConfig
import com.zalrorel.winkchat.model.beans.User
import com.zalrorel.winkchat.model.http.INetObserver
import com.zalrorel.winkchat.model.http.checkAndGet
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.model.http.retrofit.PostRequest
import com.zalrorel.winkchat.module.gift.GiftDialog
import com.zalrorel.winkchat.module.gift.IActiveListener
import com.zalrorel.winkchat.utils.AppManager
import com.zalrorel.winkchat.utils.DialogUtil
import com.zalrorel.winkchat.utils.actionEvent
import com.zalrorel.winkchat.utils.main
import com.zalrorel.winkchat.utils.minus
import com.zalrorel.winkchat.utils.showBottomPayDialog
import com.zalrorel.winkchat.utils.extend.getActivity
import com.zalrorel.winkchat.utils.extend.getBaseActivity
import com.zalrorel.winkchat.utils.extend.loadUrl
import com.zalrorel.winkchat.utils.extend.showToast
import com.zalrorel.winkchat.view.alert.DialogGiftCenterShow
import com.zalrorel.winkchat.view.audio.room.util.RoomUtils
import com.zalrorel.winkchat.view.follow.FollowUtil
import com.zalrorel.winkchat.view.fragment.NewBaseFragment
import com.zalrorel.winkchat.view.msg.P2PChatActivity
import com.zalrorel.winkchat.view.swipecard.MeetAdapter
import com.zalrorel.winkchat.view.swipecard.SwipeCardCallBack
import com.zalrorel.winkchat.view.swipecard.SwipeCardLayoutManager
import com.zalrorel.winkchat.view.toast.IToast
import com.zalrorel.winkchat.view.user.VIPDialog
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.ArrayList
import java.util.Date
import java.util.HashMap
import kotlin.jvm.internal.Ref
import kotlin.math.abs
import kotlin.math.min
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MeetFragment : NewBaseFragment(), View.OnClickListener, OnBindingItemClickListener, SwipeCardCallBack.SwipeChangeListener {
    companion object {
        /**
         * Kept in the companion, so the count is shared by every instance and never reset here. It
         * goes up once per swipe that sends meetLike, that is num 1 or 2.
         */
        var offset = 0 //卡片划出次数统计
    }

    /**
     * The adapter holds this same list object, so getMeetUsers clears and refills it in place.
     * Assigning a new list after setData would leave the adapter showing the old one.
     */
    var meetList = ArrayList<User>()
    internal var mAdatper: MeetAdapter? = null
    /**
     * Target of the next gift donation. The ivGift click sets it before opening the gift panel.
     */
    internal var curUser: User? = null
    internal var tv_content: RecyclerView? = null
    /**
     * Card grabbed on ACTION_DOWN and reused by the MOVE and UP handling of the same gesture. It
     * is set to null when no usable holder is found.
     */
    internal var viewHolder: MeetAdapter.UniversalViewHolder? = null
    internal var alertReportDialog: AlertDialog? = null
    var clickTime: Long = 0
    internal var mView: View? = null
    internal var show: Dialog? = null
    /**
     * Raw screen coordinates of ACTION_DOWN. Every drag and fling offset is measured from them.
     */
    private var firstX = 0f
    private var firstY = 0f

    override fun getLayoutId(): Int = R.layout.frag_tab

    override fun initView(rootView: View) {
        super.initView(rootView)
        // Cleared so the giftDonate callback, which returns early when isDestroy is set, works
        // again for this view.
        isDestroy = false
        isFistinitLeida = true
        mView = getView()
        tv_content = mView!!.findViewById(R.id.meet_rvContent)
        // Replaced before setData, so the adapter created there receives this fresh list.
        meetList = ArrayList<User>()
        // setData must run first, so that mAdatper exists when the fetch started by onPage2 calls
        // notifyDataSetChanged.
        setData()
        onPage2()
        // Room-close events are observed on the main thread and handled by MeetRoomCloseObserver.
        RxBus2.getInstance().toObservable(CloseRoomEvent::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(MeetRoomCloseObserver(this, this))
    }

    override fun onClick(v: View) {

    }

    private var isFistinitLeida = true
    /**
     * Runs the intro and the fetch only while isFistinitLeida is true. Every later call does
     * nothing until initView resets the flag.
     */
    fun onPage() {
        if (isFistinitLeida) {
            isFistinitLeida = false
            initLeida()
            getMeetUsers()
        }
    }

    /**
     * Unlike onPage, it always restarts the intro and refetches.
     */
    fun onPage2() {
        initLeida()
        getMeetUsers()
    }

    /**
     * Hides the card container fl and shows llLd scaled to 1.3 and shifted down by dp50. It then
     * sweeps ivLine through one full turn, revealing each marker as the sweep passes its angle.
     */
    private fun initLeida() {
        if (mView == null) {
            return
        }
        requireView().findViewById<FrameLayout>(R.id.fl).visibility = View.INVISIBLE
        val llLd = mView!!.findViewById<View>(R.id.llLd)
        llLd.visibility = View.VISIBLE
        llLd.scaleX = 1.3f
        llLd.scaleY = 1.3f
        llLd.translationY = resources.getDimension(R.dimen.dp50)
        if (UserManager.getInstance().loginState == UserManager.LoginState.LOGINED) {
            mView!!.findViewById<ImageView>(R.id.ivHead).loadUrl(UserManager.getInstance().userInfo.photo.big_url, R.mipmap.icon_morentouxaing, false)
        }

        val ivLine = mView!!.findViewById<View>(R.id.ivLine)
        val leidas = getLeidas()
        // The range 90..450 is swept over 5000 ms, and rotation = value - 90 turns ivLine from 0
        // to 360 degrees. Every angle in getLeidas lies inside this range, so each marker is
        // reached once.
        val ani = ValueAnimator.ofFloat(90f, 450f)
        ani.duration = 5000
        // A null interpolator gives linear timing. For example, after 2500 ms the value is 270, so
        // iv4 appears at that moment.
        ani.interpolator = null
        ani.addUpdateListener { animation ->
            val value = animation.animatedValue as Float
            ivLine.rotation = value - 90f
            if (leidas.size == 0) {
                return@addUpdateListener
            }
            // Only the head of the list is checked on each frame, which is why getLeidas must stay
            // sorted by angle. If one frame jumps from 210 to 230, iv2 (211) is revealed on that
            // frame and iv3 (227) on the next.
            val leida = leidas[0]
            if (leida.angle <= value) {
                setAlpha(leida.view)
                leidas.remove(leida)
            }
        }

        // The end listener receives llLd, the remaining markers, fl and the animator itself.
        ani.addListener(InitLeidaAnimatorListener(llLd, leidas, requireView().findViewById(R.id.fl), ani))
        ani.start()
    }

    /**
     * Angles are in ascending order, which the sweep listener in initLeida depends on.
     */
    private fun getLeidas(): ArrayList<LeidaBean> {
        val leidas = ArrayList<LeidaBean>()
        leidas.add(LeidaBean(mView!!.findViewById<View>(R.id.iv1), 126))
        leidas.add(LeidaBean(mView!!.findViewById<View>(R.id.iv2), 211))
        leidas.add(LeidaBean(mView!!.findViewById<View>(R.id.iv3), 227))
        leidas.add(LeidaBean(mView!!.findViewById<View>(R.id.iv4), 270))
        leidas.add(LeidaBean(mView!!.findViewById<View>(R.id.iv5), 334))
        leidas.add(LeidaBean(mView!!.findViewById<View>(R.id.iv6), 378))
        leidas.add(LeidaBean(mView!!.findViewById<View>(R.id.iv7), 419))
        return leidas
    }

    /**
     * A view that is already visible is skipped, so a marker never fades in twice. A hidden view
     * becomes visible and fades from alpha 0 to 1 over 1500 ms.
     */
    private fun setAlpha(view: View) {
        if (view.visibility == View.VISIBLE) {
            return
        }
        view.visibility = View.VISIBLE
        ObjectAnimator.ofFloat(view, "alpha", 0f, 1f).setDuration(1500).start()
    }

    //拉取推荐用户
    fun getMeetUsers() {
            // Does nothing before initView has set mView.
            if (mView == null) {
                return
            }
            main {
                val users = iPost.meetUsers().checkAndGet()
                // The list is cleared only after the new users have been obtained, so the current
                // cards stay on screen until the request returns.
                meetList.clear()
                meetList.addAll(users)
                mAdatper?.notifyDataSetChanged()
            }
        }

    private fun setData() {
        val tvRefresh = mView!!.findViewById<View>(R.id.tvRefresh)
        tvRefresh.setOnClickListener(MeetSetDataClickListener(tvRefresh, 500, 500, this))

        // The holder at this manager's bottomPosition is the card that touches move.
        val swmanamger = SwipeCardLayoutManager(mView!!.context)
        tv_content!!.layoutManager = swmanamger
        val activity = activity
        // The adapter and the touch handling are set up only when the fragment has an activity.
        // Without one, mAdatper stays null.
        if (activity != null) {
            mAdatper = MeetAdapter(activity, meetList, mView!!.context,this)
            tv_content!!.adapter = mAdatper
            val dp80 = resources.getDimension(R.dimen.dp80)
            // Tap threshold is a tenth of dp80. Movement below it in both axes counts as a tap,
            // not a drag.
            val compare = dp80 / 10
            // Half of this width splits a tap between the left and right side in ACTION_UP.
            val DrawWidth = resources.getDimension(R.dimen.dp335)
            tv_content!!.setOnTouchListener(object : View.OnTouchListener {
                override fun onTouch(v: View?, event: MotionEvent): Boolean {

                    val x = event.rawX
                    val y = event.rawY
                    when (event.action) {
                        MotionEvent.ACTION_DOWN -> {

                            viewHolder = tv_content?.findViewHolderForAdapterPosition(swmanamger.bottomPosition) as? MeetAdapter.UniversalViewHolder

                            // A missing holder, or one disabled while its fling runs, ends the
                            // gesture here, so no new drag starts in the middle of a fling.
                            if (viewHolder == null || !viewHolder!!.itemView.isEnabled) {
                                return false
                            }
                            firstX = x
                            firstY = y
                            return true
                        }
                        MotionEvent.ACTION_MOVE -> {
                            if (viewHolder == null) {
                                return false
                            }

                            val xOffset = x - firstX
                            val yOffset = y - firstY
                            viewHolder!!.itemView.translationX = xOffset
                            viewHolder!!.itemView.translationY = yOffset
                            // The horizontal offset is scaled by 720 and clamped to -1..1. For
                            // example, xOffset = 360 gives rate 0.5, rotation 11.25 degrees and
                            // scale 0.875. The clamp limits rotation to 22.5 degrees and scale to
                            // at least 0.75.
                            val rate = (xOffset / 720f).coerceIn(-1f, 1f)
                            val rotation = 22.5f * rate
                            viewHolder!!.itemView.rotation = rotation
                            val scale = 1 - abs(rate) / 4
                            viewHolder!!.itemView.scaleX = scale
                            viewHolder!!.itemView.scaleY = scale

                            // The icon strength reaches full at 200 px and is capped at 1. For
                            // example, xOffset = -100 gives showIcon(1, 0.5).
                            val showRate = Math.abs(xOffset) / 200
                            //显示出YES或Nope
                            if (xOffset == 0f) {
                                viewHolder!!.showIcon(0, min(showRate, 1f))
                            } else if (xOffset > 0) {
                                viewHolder!!.showIcon(2, min(showRate, 1f))
                            } else {
                                viewHolder!!.showIcon(1, min(showRate, 1f))
                            }
                            return true

                        }
                        MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                            // A tap is decided by the distance from the down point. leftOrRight
                            // receives true when the tap lands left of DrawWidth / 2.
                            if (Math.abs(x - firstX) < compare && Math.abs(y - firstY) < compare) {
                                mAdatper!!.leftOrRight(x < DrawWidth / 2, viewHolder!!)
                            }
                            // Runs after a tap as well. A tap's offset stays under dp80, so
                            // touchUp then springs the card back.
                            touchUp(viewHolder, dp80, x, y)
                        }
                    }
                    // Every event that reaches this line is consumed.
                    return true
                }
            })
        }
    }

    /**
     * If either offset is at least dp80, the card is flung and reported through onMoveOut.
     * Otherwise it springs back. The return value is discarded by the touch listener.
     */
    private fun touchUp(viewHolder: RecyclerView.ViewHolder?, dp80: Float, endX: Float, endY: Float): Boolean {
        var touch = true
        var l: Long
        if (viewHolder == null) {
            touch = true
            return touch
        }
        val xOffset = endX - firstX
        val yOffset = endY - firstY
        //自己实现惯性滑动
        if (Math.abs(xOffset) >= dp80 || Math.abs(yOffset) >= dp80) {
            val view = viewHolder.itemView
            // Disabled for the length of the fling, so ACTION_DOWN ignores this card until
            // onAnimationEnd enables it again.
            view.isEnabled = false
            // The fling continues from the drag position to 2.5 times the offset. For example,
            // xOffset 100 animates from 100 to 250 over 150 ms, while Y moves over 146 ms.
            val animator = ObjectAnimator.ofFloat(viewHolder.itemView, "translationX", xOffset, xOffset * 2.5f)
            l = 150
            animator.duration = l
            animator.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    viewHolder.itemView.isEnabled = true
                    super.onAnimationEnd(animation)
                    // activeNum is read before the view is reset and is passed to onMoveOut as
                    // num.
                    val num = (viewHolder as MeetAdapter.UniversalViewHolder).activeNum
                    //在这里回传移出的Item数据
                    try {
                        // The last entry of meetList is taken as the swiped-out user. getOrNull
                        // skips the report when the list is empty, and any exception from
                        // onMoveOut is caught so the reset below still runs.
                        meetList.getOrNull(meetList.size - 1)?.let {
                            onMoveOut(it, viewHolder as MeetAdapter.UniversalViewHolder, num)

                        }


                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    // The card is hidden and every transform is cleared, so the view keeps no
                    // leftover offset, rotation or scale if it is shown again.
                    viewHolder.itemView.visibility = View.GONE
                    viewHolder.itemView.rotation = 0f
                    (viewHolder as MeetAdapter.UniversalViewHolder).showIcon(-1)
                    viewHolder.itemView.scaleX = 1f
                    viewHolder.itemView.scaleY = 1f
                    viewHolder.itemView.translationY = 0f
                    viewHolder.itemView.translationX = 0f
                }
            })
            val animator2 = ObjectAnimator.ofFloat(viewHolder.itemView, "translationY", yOffset, yOffset * 2.5f)
            l = 146
            animator2.duration = l
            animator2.start()
            animator.start()
        } else {
            //自己实现回弹动画
            val animator = ObjectAnimator.ofFloat(viewHolder.itemView, "rotation", viewHolder.itemView.rotation, 0f)
            l = 50
            animator.duration = l
            animator.start()
            (viewHolder as MeetAdapter.UniversalViewHolder).showIcon(-1)
            ObjectAnimator.ofFloat(viewHolder.itemView, "scaleX", viewHolder.itemView.scaleX, 1f).setDuration(50).start()
            ObjectAnimator.ofFloat(viewHolder.itemView, "scaleY", viewHolder.itemView.scaleY, 1f).setDuration(50).start()
            ObjectAnimator.ofFloat(viewHolder.itemView, "translationX", viewHolder.itemView.translationX, 0f).setDuration(50).start()
            ObjectAnimator.ofFloat(viewHolder.itemView, "translationY", viewHolder.itemView.translationY, 0f).setDuration(50).start()
        }

        return false

    }

    override fun onMoveOut(user: User, view: MeetAdapter.UniversalViewHolder, num: Int) {
        // A user who is not logged in gets the login dialog and a rebind of the adapter. No like
        // request is sent.
        if (UserManager.getInstance().judgeLoginAndShowDialog(activity!!).first != UserManager.LoginState.LOGINED) {
            mAdatper!!.notifyDataSetChanged()
            return
        }

        // Only num 1 or 2 goes on to tracking and meetLike. Any other value just rebinds the
        // adapter.
        when (num) {
            1 -> {
            }
            2 -> {
            }
            else ->
                mAdatper!!.notifyDataSetChanged()
        }

        if (num == 1 || num == 2) {
            offset++
            context?.let {
                //埋点划卡事件
                it.actionEvent("scroll_card", "点击对象所在页面" minus "猜你喜欢")
            }
            // The choice is posted with the user id and num. MeetMoveOutCallback receives this
            // fragment and the same id.
            PostRequest.meetLike(user.id, num, MeetMoveOutCallback(this, user.id))
        }

    }

    override fun monResume() {
        // Needs the adapter from setData. The adapter is told before the base class resumes.
        mAdatper!!.monResume(activity)
        super.monResume()
    }

    internal fun showPayAlert() {
        // Does nothing when there is no context or base activity.
        context?.getBaseActivity()?.showBottomPayDialog(15)
    }

    override fun onClicked(v: View, `object`: Any) {
        // Clicks whose payload is not a User are ignored.
        var user: User = `object` as? User ?: return
        when (v.id) {
            R.id.ivAdd -> {
                if (UserManager.getInstance().judgeLoginAndShowDialog(activity!!).first
                        != UserManager.LoginState.LOGINED) {
                    return
                }
                // The host activity must implement INetObserver, otherwise this cast throws.
                FollowUtil.follow(activity as INetObserver, user!!.id, FollowStateCallback(user, v))
            }
            R.id.ivGift -> {
                if (UserManager.getInstance().judgeLoginAndShowDialog(activity!!).first
                        != UserManager.LoginState.LOGINED) {
                    return
                }
                // Stored before the panel opens, so that startDonateGift, reached through
                // emoticonListener, sends the gift to this user.
                curUser = user
                GiftDialog.otherShow(v.getBaseActivity(), emoticonListener, 20, mainScope)
            }
            R.id.ivMsg -> {
                if (UserManager.getInstance().judgeLoginAndShowDialog(activity!!).first
                        != UserManager.LoginState.LOGINED) {
                    return
                }

                val intent = Intent(mView!!.context, P2PChatActivity::class.java)
                intent.putExtra("sessionId", user!!.id)
                intent.putExtra("sessionName", user.name)
                mView!!.context.startActivity(intent)

                context?.let {
                    //埋点聊天事件
                    it.actionEvent("click_chat", "点击对象所在页面" minus "猜你喜欢")
                }
            }
            R.id.ivReport -> {
                // A logged-out user only sees a toast. Other states still pass through the login
                // dialog check.
                if (UserManager.getInstance().loginState == UserManager.LoginState.UNLOGIN) {
                    IToast.show(context, getString(R.string.Login_NeedLogin))
                    return
                }
                if (UserManager.getInstance().judgeLoginAndShowDialog(activity!!).first != UserManager.LoginState.LOGINED) {
                    return
                }
                context?.getActivity()?.let {
                    // The report sheet is kept in alertReportDialog and set up by
                    // MeetReportInitView for this user.
                    alertReportDialog = DialogUtil.showBottomDialog(it, R.layout.jubao_layout, MeetReportInitView(this, user))
                }
            }
            R.id.room_item -> {
                activity?.let {
                    // Enters the user's room without a login check. The activity must be a
                    // BaseActivity.
                    RoomUtils.enterRoom(it as BaseActivity, user!!.roomid)
                }
                return

            }
            R.id.tvCoinUnlock -> {
                if (UserManager.getInstance().judgeLoginAndShowDialog(activity!!).first != UserManager.LoginState.LOGINED) {
                    return
                }
                // The locked media is the one at the card's current photoPosition.
                val media = user!!.medias.get(user.photoPosition)
                // A mutable holder lets MeetUnlockDialogInit reach the dialog, which is known only
                // after showBottomDialog returns.
                val dialog = Ref.ObjectRef<Dialog?>()
                dialog.element = DialogUtil.showBottomDialog(v.context.getActivity(), R.layout.coins_unlock_ablum_dialog_layout, MeetUnlockDialogInit(this, v, dialog, media))
            }
            R.id.tvVipUnlock -> {
                if (UserManager.getInstance().judgeLoginAndShowDialog(activity!!).first != UserManager.LoginState.LOGINED) {
                    return
                }
                val media = user!!.medias.get(user!!.photoPosition)
                // VIP users unlock directly: the request runs on the io scheduler and
                // UnlockPhotoNetResult handles the result on the main thread. Users without VIP
                // are shown VIPDialog.
                if (UserManager.getInstance().userInfo.vip) {
                    val observable: Observable<NetBean<Boolean>>
                    observable = iPost.unlock(media.id, false, 3)
                    // This cast depends on INetObserver coming from NewBaseFragment and throws
                    // otherwise.
                    val observer = this@MeetFragment as INetObserver
                    observable.subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(UnlockPhotoNetResult(observer, this@MeetFragment, media))
                } else {
                    VIPDialog.show(AppManager.getAppManager().currentActivity() as BaseActivity, 26)
                }
                return
            }
        }
    }

    fun startDonateGift(gift: Gift, number: Int) {
        // The tracking event is sent even when curUser is null and nothing is donated.
        context?.let {
            //埋点赠送礼物事件
            it.actionEvent("click_give_gift", "点击对象所在页面" minus "猜你喜欢")
        }
        if (curUser == null) {
            return
        }

        // The request key is the current time in milliseconds, and the envelope id joins the user
        // id to it. For example, user 42 at time 1234 gives "1234" and "421234".
        val requestId = "${Date().time}"
        val envelopeId = "${UserManager.getInstance().userId}${requestId}"
        donateGifts[requestId] = gift.id
        // Fudai gifts are always sent with count 1, whatever number is. The animation key packs
        // both ids: gift.id 3 and result gift_id 5 give (3 shl 16) + 5 = 196613.
        if (gift is StaticConfig.Fudai) {
            main {
                val result = iPost.donateFudai(curUser!!.id, gift.id, 1, envelopeId, "meet", 0).checkAndGet()
                UserManager.getInstance().userInfo.coin = "${result.coin}"
                DialogGiftCenterShow.showSVGA(mView!!.getActivity(), (gift.id shl 16) + result.gift_id)
            }
        } else {
            // Other gifts go through a Retrofit call that includes number and the package flag.
            iPost.giftDonate(curUser!!.id, gift.id, number
                    , false, 1, envelopeId, "meet", 0L, gift.isPackage)
                    .enqueue(object : Callback<DonatedCallback> {
                        override fun onResponse(call: Call<DonatedCallback>, response: Response<DonatedCallback>) {
                            // Responses that arrive after the view is gone, that failed, or that
                            // have no body change nothing.
                            if (isDestroy) return
                            val t = response.body()
                            if (!response.isSuccessful || t == null) return
                            // When the bag runs low, a toast is shown and neither the coins nor
                            // the animation are updated.
                            if (t?.description == "SLOT_LOW") {
                                R.string.Mall_GiftsInBagIsLow.showToast()
                                return
                            }
                            if (t != null && t.result != null) {
                                UserManager.getInstance().userInfo.coin = "" + t.result.coin
                            }
                            DialogGiftCenterShow.showSVGA(mView!!.context as Activity, gift.id)
                        }

                        // Failures are dropped silently.
                        override fun onFailure(call: Call<DonatedCallback>, throwable: Throwable) {}
                    })

        }

    }

    //礼物面板回调
    private val emoticonListener: IActiveListener = object : IActiveListener {
        override fun donateGift(gift: Gift, ids: List<MicrUserInfo>, number: Int) {
            startDonateGift(gift, number)
        }

        override fun close() {
            Log.d("IGiftBarActiveListener", "close-")
        }
    }
    //送礼物回调缓存
    private val donateGifts: MutableMap<String, Int> = HashMap()

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
