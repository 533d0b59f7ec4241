/*
 * Presents a bottom-sheet gift picker that sends a chosen gift either to selected mic users in an
 * audio room or to a single chat or live target, reporting the result through IActiveListener. The
 * companion's roomShow and otherShow build the dialog. onCreate then sizes the window, builds the
 * user list or the non-room layout, wires the tabs and buttons, and subscribes to coin changes. A
 * send click goes through checkGiftCoin, which checks the selection, login and coin balance, and
 * through correctPackageNumber, which lowers backpack counts before donateGift is called. A
 * pre-draw listener paints a blurred capture of the activity behind the sheet, and onDismiss
 * undoes the listener and the subscription.
 */
package com.zalrorel.winkchat.module.gift

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.os.Bundle
import android.os.SystemClock
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.bus.RxBus2
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.beans.CoinBean
import com.zalrorel.winkchat.model.beans.Gift
import com.zalrorel.winkchat.model.beans.MicrUserInfo
import com.zalrorel.winkchat.model.beans.StaticConfig
import com.zalrorel.winkchat.utils.BlurBitmapUtil
import com.zalrorel.winkchat.utils.ExceptionUtil
import com.zalrorel.winkchat.utils.LanguageManager
import com.zalrorel.winkchat.utils.SPFileName
import com.zalrorel.winkchat.utils.ShapeAndSelectUtil
import com.zalrorel.winkchat.utils.ShotUtil
import com.zalrorel.winkchat.utils.actionEvent
import com.zalrorel.winkchat.utils.justFirebaseEvent
import com.zalrorel.winkchat.utils.minus
import com.zalrorel.winkchat.utils.readSP
import com.zalrorel.winkchat.utils.showBottomPayDialog
import com.zalrorel.winkchat.utils.extend.*
import com.zalrorel.winkchat.view.BaseActivity
import com.zalrorel.winkchat.view.emoji.EmoticonView2
import com.zalrorel.winkchat.view.emoji.IEmoticonSelectedListener
import com.lt.ltviewsx.lt_recyclerview.BaseAdapterOneType
import com.lt.ltviewsx.lt_recyclerview.BaseLtViewHolder
import com.lt.ltviewsx.lt_recyclerview.ViewFind
import com.tencent.bugly.crashreport.CrashReport

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import kotlinx.android.extensions.LayoutContainer
import kotlinx.coroutines.CoroutineScope

/**
 * The constructor is private, so instances come only from roomShow, which passes users and
 * isAudioRoom = true, or from otherShow, which passes null users and isAudioRoom = false.
 */
class GiftDialog private constructor(
        @JvmField val activity: BaseActivity,
        val scope: CoroutineScope,
        //只有房间才有
        val users: MutableList<MicrUserInfo>?,
        private val listener: IActiveListener,
        //聊天页/直播间，用于底部充值
        val ids: Int,
        val isSingleMode: Boolean,
        val isAudioRoom: Boolean
) : AlertDialog(activity), DialogInterface.OnDismissListener {
    /**
     * Holds the gift to send. It is set by selectedListener and replaced or cleared by
     * correctPackageNumber once a backpack stack is used up; checkGiftCoin shows a toast while it
     * is null.
     */
    var curGift: Gift? = null
    var GiftMode = 0
    private var subscription: Disposable? = null
    lateinit var giftView: EmoticonView2
    /**
     * Becomes true once donateGift has been called, so onDismiss skips listener.close() after a
     * successful send.
     */
    private var isDonate = false
    /**
     * Set by initRoom when the current user was found and removed from the seat list; it picks the
     * empty-list message.
     */
    private var isHaveMe = false
    var isSelectAll = false
    /**
     * True when the room list has no other users. checkGiftCoin then sends straight away with an
     * AllRoomUserList, and setSelectStatus hides the user list.
     */
    var isSelectAllRoom = false
    /**
     * Drives the visibility of both the user RecyclerView and the ivDown arrow, and the ivDown
     * click toggles it.
     */
    private var isSelectAllShow = false
    private var root: View? = null
    private var likesAdapter: UsersAdapter? = null
    /**
     * Holds the users picked at send time, copied from the selected entries in checkGiftCoin;
     * correctPackageNumber multiplies by its size.
     */
    private val uids = arrayListOf<MicrUserInfo>()
    val color_FE6284 = "#FE6284".toColor()
    val color_999999 = "#999999".toColor()
    /**
     * If initDialog reports that there is no window, the rest of setup is skipped.
     */
    override fun onCreate(savedInstanceState: Bundle?) = ExceptionUtil.uploadException {
        super.onCreate(savedInstanceState)
        if (initDialog()) return@uploadException
        if (isAudioRoom) {
            initRoom()
        } else {
            initOther()
        }
        initView()
        isDonate = false
        //监听金币变化
        RxBus2.getInstance().toObservable(CoinBean::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<CoinBean> {
                    @SuppressLint("SetTextI18n")
                    override fun onNext(t: CoinBean) {
                        try {
                            findViewById<TextView>(R.id.gift_dialog_coinshow)?.text = "${t.coin}"
                        } catch (e: Throwable) {
                            // A failure while setting the text is sent to the same crash report
                            // path as a stream error, so one bad event does not end the
                            // subscription.
                            onError(e)
                        }
                    }

                    override fun onError(e: Throwable) = CrashReport.postCatchedException(e)
                    override fun onComplete() = Unit
                    override fun onSubscribe(d: Disposable) {
                        subscription = d
                    }
                })
    }

    /**
     * Returns true only when the dialog has no window; it dismisses the dialog first so onCreate
     * can stop. Otherwise it makes a full-width, full-height, transparent, undimmed window
     * anchored at the bottom and returns false.
     */
    private fun initDialog(): Boolean {
        setContentView(R.layout.gift_give_layout)
        val window = window ?: run {
            dismiss()
            return true
        }
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val display = window.context.resources.displayMetrics
        window.setLayout(display.widthPixels, ViewGroup.LayoutParams.MATCH_PARENT)
        window.setDimAmount(0f)
        window.setGravity(Gravity.BOTTOM)
        window.setWindowAnimations(R.style.BottomDialog_Animation)
        // Clearing FLAG_ALT_FOCUSABLE_IM lets the dialog window interact with the soft keyboard,
        // which AlertDialog otherwise blocks.
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
        // Walks decorView → first child → first child → first child to reach the content layout,
        // then pins it to the bottom of its FrameLayout parent.
        val layoutView = ((window.decorView as ViewGroup).getChildAt(0)
                as ViewGroup).getChildAt(0).let { it as ViewGroup }.getChildAt(0)
        (layoutView.layoutParams as FrameLayout.LayoutParams).gravity = Gravity.BOTTOM
        // Assigning the same params back makes the view request a new layout, so the gravity
        // change takes effect.
        layoutView.layoutParams = layoutView.layoutParams
        (layoutView.parent as View).setOnClickListener { dismiss() }
        layoutView.setOnClickListener { }
        setCanceledOnTouchOutside(true)
        setOnDismissListener(this)
        root = findViewById(R.id.rootView)
        // The listener is added here and removed in onDismiss, so the blurred background is only
        // recomputed while the dialog is open.
        root?.viewTreeObserver?.addOnPreDrawListener(onPreDrawListener)
        return false
    }

    private fun initView() {
        findViewById<TextView>(R.id.gift_dialog_coinshow).text = UserManager.getInstance().getUserInfo().coin
        giftView = EmoticonView2(scope, findViewById(R.id.scrPlugin), findViewById(R.id.layout_scr_bottom), selectedListener)
        findViewById<View>(R.id.vRed).setBackgroundEx("#FE446D")
        // The red dot on the backpack tab appears only when the "gift_package" flag in the RED
        // preferences file is true, and false is the default.
        findViewById<View>(R.id.vRed).show = readSP(SPFileName.RED, "gift_package", false)
        findViewById<ImageView>(R.id.ivDown).show = isSelectAllShow
        if (LanguageManager.isIndonesia()) findViewById<TextView>(R.id.tvSendAll).textSize = 8f
        // Each tab and the count selector gets its own listener with the dialog passed in; the 500
        // is the same value for all four.
        findViewById<TextView>(R.id.tvGiftTitle).let { it.setOnClickListener(GiftTabClickListener(it, 0, 500, this)) }
        findViewById<TextView>(R.id.tvBagTitle).let { it.setOnClickListener(BagTabClickListener(it, 0, 500, this)) }
        findViewById<TextView>(R.id.tvPackageTitle).let { it.setOnClickListener(PackageTabClickListener(it, 0, 500, this)) }
        findViewById<TextView>(R.id.tvNumber).let { it.setOnClickListener(GiftNumberClickListener(it, 500, this)) }
        findViewById<TextView>(R.id.giftDonate).setOnClickListener {
            activity.justFirebaseEvent("Room_Sent_gift")
            // The quantity is read from tvNumber's text at click time, so the count picker must
            // keep that label numeric.
            checkGiftCoin(context, ids, findViewById<TextView>(R.id.tvNumber).text.toString().toInt())
        }
        findViewById<LinearLayout>(R.id.buycoin).click(1000) {
            showBottomPayDialog(activity, ids)
        }
        findViewById<LinearLayout>(R.id.ll_gg).setOnClickListener {
            // The banner closes the dialog only while its alpha differs from 1.0.
            if (findViewById<LinearLayout>(R.id.ll_gg).alpha != 1.0f) {
                dismiss()
            }
        }
        findViewById<TextView>(R.id.tvSendAll).click {
            checkGiftCoin(context, ids, findViewById<TextView>(R.id.tvNumber).text.toString().toInt(), true)
        }
    }

    /**
     * The chat/live layout renames tvSend to the mall label, hides the select-all button and
     * shrinks the user RecyclerView to 31dp, since there is no seat list here.
     */
    private fun initOther() {
        findViewById<TextView>(R.id.tvSend).run {
            text = activity.getString(R.string.Mall_Gift)
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
            theHeight = 40.dp().toInt()
        }
        findViewById<TextView>(R.id.gift_bar_all_select).show = false
        findViewById<RecyclerView>(R.id.rc_users).theHeight = 31.dp().toInt()
    }

    @SuppressLint("SetTextI18n")
    private fun initRoom() {
        // users is the same list object that was passed to roomShow, so removing the current user
        // here also changes the caller's list.
        val uids = users ?: return uploadNullPointerException()
        val iterator = uids.iterator()
        while (iterator.hasNext()) {
            val userId = iterator.next().userid
            if (userId == UserManager.getInstance().userId) {
                iterator.remove()
                isHaveMe = true
                // Only the first entry with the current user's id is removed.
                break
            }
        }
        // Each selection change in a row calls setSelectStatus, which recomputes isSelectAll and
        // the button styles from the isSelect flags.
        val adapter = UsersAdapter(uids, isSingleMode) { setSelectStatus(uids) }
        findViewById<RecyclerView>(R.id.rc_users).setOrientationAdapter(adapter, RecyclerView.VERTICAL, 0)
        likesAdapter = adapter
        findViewById<TextView>(R.id.gift_bar_all_select).click {
            // Flips isSelectAll, then either marks every user selected or clears the flags. In
            // single mode the clearing skips index 0, so that one user stays selected.
            isSelectAll = !isSelectAll
            if (isSelectAll) {//全选
                uids.forEach { it.isSelect = true }
                findViewById<TextView>(R.id.gift_bar_all_select)?.run {
                    background = ShapeAndSelectUtil.createShape(context, "#FE6284-4")
                    text = context.getString(R.string.Live_GiftSelectAll)
                    setTextColor("#ffffff".toColor())
                }
                adapter.notifyDataSetChanged()
                setSelectStatus(uids)
            } else {//非全选
                adapter.datas.forEachIndexed { index, micUserInfo ->
                    if (isSingleMode && index == 0) return@forEachIndexed
                    micUserInfo.isSelect = isSelectAll
                }
                adapter.notifyDataSetChanged()
                findViewById<TextView>(R.id.gift_bar_all_select)?.run {
                    background = ShapeAndSelectUtil.createShape(context, "1-#FE708B-1-4")
                    text = context.getString(R.string.Live_GiftSelectAll)
                    setTextColor("#FE6284".toColor())
                }
                setSelectStatus(uids)
            }
        }
        // With nobody else on the seats, the dialog switches to whole-room mode: tvSend shows one
        // of two notices depending on isHaveMe, and the select-all button is styled as selected
        // and disabled.
        if (uids.isEmpty()) {
            isSelectAllRoom = true
            findViewById<TextView>(R.id.tvSend).run {
                text = context.getString(
                        if (isHaveMe) R.string.Mall_GiveNotGiveGiftPeople
                        else R.string.Mall_GiveNobodyOnSeat
                )
                setTextColor("#999999".toColor())
            }
            findViewById<ImageView>(R.id.ivDown).show = false
            findViewById<TextView>(R.id.gift_bar_all_select).run {
                text = context.getString(R.string.Live_GiftSelectAll)
                setTextColor("#ffffff".toColor())
                setBackgroundEx("#FE6284-4")
                isEnabled = false
            }
        }
        // Toggles the expanded user list. The arrow's visibility follows the same flag as the
        // list.
        findViewById<ImageView>(R.id.ivDown).click {
            isSelectAllShow = !isSelectAllShow
            likesAdapter?.notifyDataSetChanged()
            findViewById<RecyclerView>(R.id.rc_users).show = isSelectAllShow
            findViewById<ImageView>(R.id.ivDown).show = isSelectAllShow
        }
        // Single mode hides select-all and the arrow. In multi mode setSelectStatus styles the
        // button from the current selection.
        if (isSingleMode) {//单选则不需要显示全选按钮
            findViewById<TextView>(R.id.gift_bar_all_select)?.show = false
            findViewById<ImageView>(R.id.ivDown).show = false
        } else {
            setSelectStatus(uids)
            findViewById<ImageView>(R.id.ivDown).setBackgroundResource(R.mipmap.icon_more_u)
        }
    }

    /**
     * Checks run in this order: a gift is chosen, the Fudai whole-room restriction, analytics for
     * ids 21 and 32, whole-room mode, then the room or non-room branch. Each branch checks login
     * and balance, adjusts backpack counts, and calls donateGift once, setting isDonate.
     */
    fun checkGiftCoin(context: Context, ids: Int, giftNumber: Int, sendAll: Boolean = false) {
        val curGift = this.curGift ?: return R.string.Mall_SelectGiftTip.showToast()
        // A gift of type StaticConfig.Fudai is refused while the select-all label reads the
        // room-all-members string.
        if (curGift is StaticConfig.Fudai && findViewById<TextView>(R.id.gift_bar_all_select).text == context.getString(R.string.Live_RoomAllMemmer)) {
            return R.string.Live_NoAllMemberSendTip.showToast()
        }
        when (ids) {
            21 -> context.actionEvent("click_give_gift", "点击对象所在页面" - "文字聊天")
            32 -> context.actionEvent("click_give_gift", "点击对象所在页面" - "直播间")
        }
        // In whole-room mode no selection or coin check runs here; the gift goes out with an empty
        // AllRoomUserList marker.
        if (isSelectAllRoom) {//房间没有人
            curGift.sendAll = sendAll
            listener.donateGift(curGift, AllRoomUserList(), giftNumber)
            isDonate = true
            return
        }
        //房间-这里的逻辑只处理房间
        if (isAudioRoom) {
            val uids = users ?: return uploadNullPointerException()
            val selectUserList = uids.filter { it.isSelect }
            // An empty seat list returns without a message, but seats with nobody selected show a
            // "select a user" toast.
            if (uids.isNotEmpty() && selectUserList.isEmpty()) return R.string.Mall_SelectUserToGive.showToast()
            if (uids.isEmpty()) return //房间没有麦上用户
            if (UserManager.getInstance().loginState != UserManager.LoginState.LOGINED) return
            // The balance comes from the cached user info and is parsed as an Int.
            val parseInt = UserManager.getInstance().userInfo.coin.toInt()
            ///弹充值
            if (!curGift.isPackage && parseInt < curGift.coin * giftNumber) { showBottomPayDialog(activity, ids); return }
            this.uids.clear()
            selectUserList.forEach { this.uids += it }
            if (correctPackageNumber(curGift, sendAll, giftNumber)) return
            //金币不够了 再次弹充值
            if (!curGift.isPackage && parseInt < curGift.coin * giftNumber * this.uids.size) { showBottomPayDialog(activity, ids); return }
            curGift.sendAll = sendAll
            // When select-all is on and the seat list has more than one entry, the recipients are
            // wrapped in AllMicUserList. Its type marks the call as a send to every mic user.
            listener.donateGift(curGift, if (isSelectAll && uids.nullSize() > 1) AllMicUserList<MicrUserInfo>().apply { addAll(this@GiftDialog.uids) } else this.uids, giftNumber)
            isDonate = true
        } else {
            //其他地方
            if (UserManager.getInstance().loginState != UserManager.LoginState.LOGINED) return
            val parseInt = UserManager.getInstance().userInfo.coin.toInt()
            ///弹充值
            if (!curGift.isPackage && parseInt < curGift.coin * giftNumber) { showBottomPayDialog(activity, ids); return }
            if (correctPackageNumber(curGift, sendAll, giftNumber)) return
            curGift.sendAll = sendAll
            // Outside rooms no recipient list is sent, so the target must be known to the
            // listener.
            listener.donateGift(curGift, emptyList(), giftNumber)
            isDonate = true
        }
    }

    /**
     * Returns true only when the backpack does not hold enough of the gift. In that case it shows
     * a toast and nothing is sent. Non-backpack gifts, or a missing backpack list, return false
     * with no change.
     */
    private fun correctPackageNumber(curGift: Gift, sendAll: Boolean, giftNumber: Int): Boolean {
        //修正包裹数量
        if (!curGift.isPackage || giftView.mPackageGifts == null) return false
        for (i in giftView.mPackageGifts!!) {
            if (i.t?.gift_id == curGift.id && i.t != null) {
                // With sendAll the whole stack is used. Otherwise the amount is the count times
                // the number of selected users in a room. Example: count 5 with 3 users gives 15.
                val sendNumber = if (sendAll) {
                    i.t!!.n
                } else {
                    giftNumber * (if (isAudioRoom) uids.size else 1)
                }
                when {
                    // Using up the whole stack (15 of 15) removes it and auto-selects the first
                    // remaining backpack item as the new curGift, or sets curGift to null if none
                    // remain.
                    i.t?.n == sendNumber -> {
                        i.t!!.n = 0
                        giftView.mPackageGifts?.remove(i)
                        giftView.mPackageGifts?.firstOrNull()?.run {
                            giftView.currPackageGiftNumber = t?.n ?: 1
                            isSelect = true
                            t?.gift?.isPackage = true
                            this@GiftDialog.curGift = t?.gift
                        } ?: run {
                            this@GiftDialog.curGift = null
                        }
                    }
                    // Partial use lowers the stack. Example: 20 − 15 leaves 5.
                    i.t!!.n > sendNumber -> {
                        i.t!!.n -= sendNumber
                    }
                    else -> {//礼物数量不够
                        R.string.Mall_GiftsInBagIsLow.showToast()
                        return true
                    }
                }
                // Only the first stack whose gift_id matches is changed. Its adapter is refreshed,
                // then the loop stops.
                giftView.packageAdapterAwait.value?.notifyDataSetChanged()
                break
            }
        }
        return false
    }

    /**
     * Computes selection state from the isSelect flags. isSelectAll is true when every user is
     * selected, which includes an empty list (0 == 0), or in whole-room mode. The select-all
     * button is restyled to match.
     */
    fun setSelectStatus(uids: List<MicrUserInfo>) {
        val size = uids.count { it.isSelect }
        // Send-all is enabled only when exactly one user is selected, or in single mode, or
        // outside a room, and the current backpack count is above zero.
        findViewById<TextView>(R.id.tvSendAll).isEnabled = (size == 1 || isSingleMode || !isAudioRoom) && giftView.currPackageGiftNumber > 0
        if (size == uids.size || isSelectAllRoom) {
            isSelectAll = true
            //全部选中
            findViewById<TextView>(R.id.gift_bar_all_select).background = ShapeAndSelectUtil.createShape(context, "#FE6284-4")
            findViewById<TextView>(R.id.gift_bar_all_select).setTextColor("#FFFFFF".toColor())
        } else {
            isSelectAll = false
            //没有全部选中
            findViewById<TextView>(R.id.gift_bar_all_select).background = ShapeAndSelectUtil.createShape(context, "1-#FE708B-1-4")
            findViewById<TextView>(R.id.gift_bar_all_select).setTextColor("#FE6284".toColor())
        }
        findViewById<TextView>(R.id.gift_bar_all_select).text = R.string.Live_GiftSelectAll.toText()
        findViewById<TextView>(R.id.tvRoomAllUser).show = isSelectAllRoom && uids.any { it.userid != UserManager.getInstance().userId }
        // In whole-room mode the list is made INVISIBLE rather than GONE, so its space stays
        // reserved.
        findViewById<RecyclerView>(R.id.rc_users).visibility = (isSelectAllRoom).yes(View.INVISIBLE).no(View.VISIBLE)
    }

    private val selectedListener: IEmoticonSelectedListener = object : IEmoticonSelectedListener {
        // Any non-null selection shows the banner, but only a gossip gift keeps it, filled with
        // the notice text and the gift's cover. A null bean leaves the banner unchanged and still
        // clears curGift.
        override fun onStickerSelected(bean: Gift?) {
            if (bean != null) {
                findViewById<LinearLayout>(R.id.ll_gg).show = true
                if (bean.gossip) {
                    findViewById<LinearLayout>(R.id.ll_gg).background = activity.resources.getDrawable(R.mipmap.img_bg_qfgg)
                    findViewById<LinearLayout>(R.id.ll_gg).findViewById<TextView>(R.id.tv_gift_gg).text = activity.getString(R.string.Live_SendGiftNoticeTip).format(bean.name)
                    findViewById<LinearLayout>(R.id.ll_gg).findViewById<ImageView>(R.id.iv_gift_gg).loadUrl(bean.video?.cover?.small_url)
                    findViewById<LinearLayout>(R.id.ll_gg).findViewById<TextView>(R.id.tvSponsorName).show = false
                } else {
                    findViewById<LinearLayout>(R.id.ll_gg).show = false
                }
            }
            this@GiftDialog.curGift = bean
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onDismiss(dialog: DialogInterface?) {
        // listener.close() runs only when the dialog closes without a send. The coin subscription
        // is disposed either way.
        root?.viewTreeObserver?.removeOnPreDrawListener(onPreDrawListener)
        if (!isDonate) {
            listener.close()
        }
        subscription?.dispose()
    }

    /**
     * Binds each seat user to a GiftUserListViewHolder. The same selectChange callback goes to
     * every holder, so any toggle in a row refreshes the dialog's selection state.
     */
    class UsersAdapter(
            val datas: MutableList<MicrUserInfo>,
            val isSingleMode: Boolean,
            private val selectChange: () -> Unit
    ) : RecyclerView.Adapter<GiftUserListViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GiftUserListViewHolder {
            return GiftUserListViewHolder(
                    parent.context,
                    LayoutInflater.from(parent.context)
                            .inflate(R.layout.item_gift_user, parent, false),
                    selectChange
            )
        }

        override fun getItemCount() = datas.size

        override fun onBindViewHolder(holder: GiftUserListViewHolder, position: Int) {
            holder.setData(datas[position], position, isSingleMode)
        }

    }

    /**
     * Lists the fixed count presets from giftNumbers, with the number and its label in each row. A
     * click passes that row's number to numberChangeListener.
     */
    class PopupGiftAdapter(
            private val numberChangeListener: (Int) -> Unit
    ) : BaseAdapterOneType<Pair<Int, String>>(giftNumbers, R.layout.item_gift_number) {
        override fun setData(v: ViewFind, b: Pair<Int, String>, i: Int, h: BaseLtViewHolder) {
            val container = v as LayoutContainer
            container.containerView?.findViewById<TextView>(R.id.tvGiftNumber)?.text = b.first.toString()
            container.containerView?.findViewById<TextView>(R.id.tvGiftNumberContent)?.text = b.second
            setViewClick(h) { numberChangeListener(list[it].first) }
        }
    }

    /**
     * This subclass and AllMicUserList add no members; only their type tells them apart from a
     * plain ArrayList when passed to donateGift.
     */
    class AllRoomUserList<T> : java.util.ArrayList<T>()

    class AllMicUserList<T> : java.util.ArrayList<T>()

    private var lastDrawTime = 0L
    private var lastHeight = 0
    //是否要截取背景
    private val onPreDrawListener = ViewTreeObserver.OnPreDrawListener {
        root?.run {
            if (width != 0 && height != lastHeight) {
                try {
                    val bitmap: Bitmap = ShotUtil.shotActivity(activity) // 获取屏幕
                    // The offset assumes root sits at the bottom of the screen. Example: a 2000px
                    // capture with a 1200px root gives a crop starting at y = 800.
                    val statusBarHeight: Int = bitmap.height - height // 获取状态栏高度
                    val changeBmp = Bitmap.createBitmap(bitmap, 0, statusBarHeight, bitmap.width, height)
                    bitmap.recycle()
                    val blurBitmap = BlurBitmapUtil.blurBitmap(activity, changeBmp, 20f, 0.3f)
                    changeBmp.recycle()
                    // colorDrawable is declared below, but this lambda reads it only when it runs,
                    // after construction, so it is already set.
                    background = LayerDrawable(arrayOf<Drawable>(BitmapDrawable(activity.resources, blurBitmap), colorDrawable))
                    lastDrawTime = SystemClock.uptimeMillis()
                    lastHeight = height
                } catch (e: Throwable) {
                    Log.getStackTraceString(e).e(this@GiftDialog)
                }
            }
        }
        // Returning true lets the frame draw even when the capture is skipped or fails.
        true
    }
    /**
     * Black at alpha 125 of 255, about half opacity, darkens the blurred capture.
     */
    private val colorDrawable = ColorDrawable(Color.parseColor("#000000")).apply { alpha = 125 }

    companion object {

        /**
         * Count presets for PopupGiftAdapter, each an Int count paired with its localized label,
         * in descending order.
         */
        private val giftNumbers = arrayListOf(
                1314 to R.string.Live_GiftCount1314.toText(),
                520 to R.string.Live_GiftCount520.toText(),
                188 to R.string.Live_GiftCount188.toText(),
                66 to R.string.Live_GiftCount66.toText(),
                30 to R.string.Live_GiftCount30.toText(),
                21 to R.string.Live_GiftCount21.toText(),
                10 to R.string.Live_GiftCount10.toText(),
                5 to R.string.Live_GiftCount5.toText(),
                1 to R.string.Live_GiftCount1.toText()
        )

        /**
         * 房间
         * @param users 人员数据
         * @param listener 送礼物后回调
         */
        @JvmStatic
        fun roomShow(
                activity: BaseActivity,
                users: MutableList<MicrUserInfo>,
                listener: IActiveListener,
                isSingleMode: Boolean,
                scope: CoroutineScope = activity.mainScope
        ) = if (activity.isFinishing) null else GiftDialog(activity, scope, users, listener, 32, isSingleMode, true).apply { show() }

        /**
         * @param ids 21--- 聊天过来  32 ---房间
         * @param listener 送礼物后回调
         */
        @JvmStatic
        @JvmOverloads
        fun otherShow(
                activity: BaseActivity,
                listener: IActiveListener,
                ids: Int,
                scope: CoroutineScope = activity.mainScope
        ) = if (activity.isFinishing) null else GiftDialog(activity, scope, null, listener, ids, false, false).apply { show() }
    }
}
