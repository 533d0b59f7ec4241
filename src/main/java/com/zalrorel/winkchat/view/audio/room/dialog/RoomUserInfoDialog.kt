/*
 * Builds and immediately shows a profile card for one user inside an audio room. The constructor
 * inflates the layout, opens an AlertDialog and fills it through initView from the given UserInfo,
 * follow state, button labels and RoomUserStyle. All clicks funnel through onClick, which has a
 * 500 ms guard. Gift, chat and bottom-button actions are forwarded to the OnClickCallback. Follow
 * toggling, blocking and reporting are handled here, and they change isFollow, userInfo.fans_num
 * and the card's views in place. setCallback can be called after construction, because callback is
 * read only when a click happens.
 */
package com.zalrorel.winkchat.view.audio.room.dialog

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Html
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.beans.FollowBean
import com.zalrorel.winkchat.model.beans.UserInfo
import com.zalrorel.winkchat.model.http.INetDSL
import com.zalrorel.winkchat.model.http.INetObserver
import com.zalrorel.winkchat.model.http.checkAndGet
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.model.http.private_start
import com.zalrorel.winkchat.model.http.startRequest
import com.zalrorel.winkchat.utils.AppManager
import com.zalrorel.winkchat.utils.DensityUtil
import com.zalrorel.winkchat.utils.DialogUtil
import com.zalrorel.winkchat.utils.DialogUtilKt
import com.zalrorel.winkchat.utils.dismissLoading
import com.zalrorel.winkchat.utils.getFamilyLevelIconResId
import com.zalrorel.winkchat.utils.launchMain
import com.zalrorel.winkchat.utils.showLoading
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.getActivity
import com.zalrorel.winkchat.utils.extend.setShow
import com.zalrorel.winkchat.utils.extend.setViewClick
import com.zalrorel.winkchat.utils.extend.showSvga
import com.zalrorel.winkchat.utils.extend.showToast
import com.zalrorel.winkchat.utils.extend.toColor
import com.zalrorel.winkchat.utils.extend.toColorSpan
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.utils.extend.format
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.BaseActivity
import com.zalrorel.winkchat.view.audio.room.manager.RoomInfoManager
import com.zalrorel.winkchat.view.audio.room.model.LinkState
import com.zalrorel.winkchat.view.audio.room.model.MessageType
import com.zalrorel.winkchat.view.audio.room.model.RoomUserStyle
import com.zalrorel.winkchat.view.dynamic.dialog.BottomListDialog
import com.zalrorel.winkchat.view.family.FamilyActivity
import com.zalrorel.winkchat.view.follow.FollowUtil
import com.zalrorel.winkchat.view.iwidget.HeaderView
import com.zalrorel.winkchat.view.iwidget.UserInfoView
import com.zalrorel.winkchat.view.report.ReportActivity
import com.zalrorel.winkchat.view.user.UserInfoActivity
import com.lt.ltviewsx.lt_recyclerview.BaseAdapterOneType
import com.lt.ltviewsx.lt_recyclerview.BaseLtViewHolder
import com.lt.ltviewsx.lt_recyclerview.ViewFind
import com.opensource.svgaplayer.SVGAImageView
import kotlin.math.min
import kotlinx.android.extensions.LayoutContainer

/**
 * Profile card for userInfo in room roomId. btns are labels for the bottom button grid, and an
 * empty list hides the grid. isFollow is the starting follow state and is later updated by
 * dealFollow. A SUPER_ADMIN userStyle disables gift, follow and more.
 */
class RoomUserInfoDialog
    (
    var context: Context,
    val roomId: String,
    val userInfo: UserInfo,
    var isFollow: Boolean,
    var btns: List<String>,
    private var linkState: LinkState?,
    var userStyle: RoomUserStyle
) : View.OnClickListener {
    // Created and already showing once init finishes, so callers hold a visible dialog right after
    // construction.
    lateinit var dialog: AlertDialog
    lateinit var inflate: View
    private var callback: OnClickCallback? = null
    // Time in milliseconds of the last click that onClick accepted; 0 means no click has been
    // accepted yet.
    private var lastClick: Long = 0

    // HTML template that renders a string resource in bold #333333 for the rows and the cancel
    // label of the "more" list.
    private val bottomListDialogItemWapper = "<font color=\"#333333\"><b>%s</b></font>"

    init {
        inflate = View.inflate(context, R.layout.dialog_room_userinfo, null)
        // The content view is set only after show(), because AlertDialog installs its own layout
        // when it is first created, and that would replace a view set earlier.
        dialog = AlertDialog.Builder(context).show()
        dialog.setContentView(inflate)
        val window = dialog.window
        // Fixed 320dp width; the height follows the content.
        window?.setLayout(DensityUtil.dp2px(context, 320f), ViewGroup.LayoutParams.WRAP_CONTENT)
        // Transparent window background, so only the inflated layout's own background is visible.
        window?.setBackgroundDrawable(
            ColorDrawable(
            Color.TRANSPARENT
        ))
        dialog.setCanceledOnTouchOutside(true)
        initView()
    }

    private fun initView() {
        // Disabled views do not deliver clicks, so these three stay inert even though listeners
        // are attached to them just below.
        if (userStyle == RoomUserStyle.SUPER_ADMIN) {
            inflate.findViewById<LinearLayout>(R.id.ll_gift).isEnabled = false
            inflate.findViewById<LinearLayout>(R.id.ll_follow).isEnabled = false
            inflate.findViewById<ImageView>(R.id.more).isEnabled = false
        }
        inflate.findViewById<HeaderView>(R.id.headView)?.setOnClickListener(this)
        inflate.findViewById<LinearLayout>(R.id.ll_gift)?.setOnClickListener(this)
        inflate.findViewById<LinearLayout>(R.id.ll_follow)?.setOnClickListener(this)
        inflate.findViewById<LinearLayout>(R.id.ll_chat).setOnClickListener(this)
        inflate.findViewById<TextView>(R.id.nick_name)?.text = userInfo.name
        inflate.findViewById<TextView>(R.id.nick_name)?.setTextColor(
            context.resources.getColor(
                if (userInfo.vip) R.color.color_FFAD00 else R.color.color_333333
            ))
        inflate.findViewById<HeaderView>(R.id.headView)
            .setHeadUrl(userInfo.photo.small_url).setFrameUrl(userInfo.effect_map?.avatar)
        //自己
        if (UserManager.getInstance().isMe(userInfo.id)) {
            inflate.findViewById<LinearLayout>(R.id.ll_gift).visibility = View.GONE
            inflate.findViewById<LinearLayout>(R.id.ll_follow).visibility = View.GONE
            inflate.findViewById<LinearLayout>(R.id.ll_chat).visibility = View.GONE
            inflate.findViewById<ImageView>(R.id.more)?.visibility = View.INVISIBLE
        } else {
            inflate.findViewById<ImageView>(R.id.more)?.setOnClickListener(this)
        }
        // Only a gender other than 2 switches to the men icon and the selected state; for 2 the
        // layout's default image stays.
        if (userInfo.gender != 2) {
            inflate.findViewById<ImageView>(R.id.iv_sex).setImageResource(R.mipmap.icon_men)
            inflate.findViewById<ImageView>(R.id.iv_sex).isSelected = true
        }
        // The follow label and icon show the state passed in; dealFollow rewrites both after a
        // successful request.
        if (isFollow) {
            inflate.findViewById<TextView>(R.id.tv_follow)?.setText(R.string.IM_UnFollow)
            inflate.findViewById<ImageView>(R.id.iv_follow).setImageResource(R.mipmap.icon_unfollow)
        } else {
            inflate.findViewById<ImageView>(R.id.iv_follow).setImageResource(R.mipmap.icon_follow)
            inflate.findViewById<TextView>(R.id.tv_follow)?.setText(R.string.UserInfo_AddFollow)
        }
        // Only the level badges are shown here; the name argument is null because the name has its
        // own TextView.
        inflate.findViewById<UserInfoView>(R.id.tv_lvl).setUserNameAndLevel(
            null,
                userInfo.coinlv, userInfo.charmlv,
                userInfo.viplvl, userInfo.vip)
        // The family row appears only when a family exists. A missing level falls back to 0 for
        // the icon. The name and the icon both open FamilyActivity with the family's fid, and each
        // has its own 500 ms repeat guard.
        if (userInfo.family != null) {
            inflate.findViewById<TextView>(R.id.tvFamilyName).setShow(true)
            inflate.findViewById<ImageView>(R.id.ivFamily).setShow(true)
            inflate.findViewById<ImageView>(R.id.ivFamily).setImageResource( getFamilyLevelIconResId(userInfo.family?.lvl ?: 0))
            inflate.findViewById<TextView>(R.id.tvFamilyName).text = userInfo.family?.name
            inflate.findViewById<TextView>(R.id.tvFamilyName).setOnClickListener(object:OnPreventRepeatedClickListener(500){
                override fun onPreventClick(v: View?) {
                    // A null view is only reported; navigation still goes ahead.
                    if (v == null) uploadNullPointerException()
                   val context=this@RoomUserInfoDialog.context
                    val intent = Intent(context, FamilyActivity::class.java)
                    intent.putExtra("fid", userInfo.family?.fid)
                    context.startActivity(intent)
                }

            })
            inflate.findViewById<ImageView>(R.id.ivFamily).setOnClickListener(object:OnPreventRepeatedClickListener(500){
                override fun onPreventClick(v: View?) {
                    if (v == null) uploadNullPointerException()
                    val context=this@RoomUserInfoDialog.context
                    val intent = Intent(context, FamilyActivity::class.java)
                    intent.putExtra("fid", userInfo.family?.fid)
                    context.startActivity(intent)
                }
            })
        } else {
            inflate.findViewById<TextView>(R.id.tvFamilyName).setShow(false)
            inflate.findViewById<ImageView>(R.id.ivFamily).setShow(false)

        }
        // With a number, the text is "ID: <no> | <fans> <Fans>", or it drops the "ID: " prefix
        // when uno == 1. Everything before '|' is tinted #555555. For example, no "12345" and 8
        // fans gives "ID: 12345 | 8 Fans", where "ID: 12345 " is tinted. An empty no gives only "8
        // Fans".
        inflate.findViewById<TextView>(R.id.follow_num).apply {
            val isFixedIdValue = userInfo.uno == 1
            text = if (!TextUtils.isEmpty(userInfo.no)) {
                val idAndFans = "${if (isFixedIdValue) "" else "ID: "}${userInfo.no} | ${userInfo.fans_num} ${this.context.getString(R.string.IM_Fans)}"
                idAndFans.toColorSpan(
                        0 until idAndFans.indexOf('|'),
                        "#555555".toColor()
                    )
            } else {
                "${userInfo.fans_num} ${this.context.getString(R.string.IM_Fans)}"
            }
        }

        // The animated unique-id badge is visible and played only when uno == 1.
        inflate.findViewById<SVGAImageView>(R.id.svgaUniqueId).apply {
            setShow(userInfo.uno==1)
            if (userInfo.uno==1){
                showSvga("unique_id",-1)
            }
        }
        //如果没有按钮组则重置底线
        if (btns.isEmpty()) {
            // INVISIBLE keeps the separator's space, while the empty grid collapses.
            inflate.findViewById<View>(R.id.line).visibility = View.INVISIBLE
            inflate.findViewById<RecyclerView>(R.id.rc).visibility = View.GONE
        } else {
            // A 6-span grid lets rows of 1, 2 or 3 buttons split the width evenly. column is the
            // number of buttons per full row, capped at 3, and line is the row count, computed as
            // size / 3 rounded up.
            val column = min(3, btns.size)

            // Ceiling division. For 7 buttons: 7 / 3 = 2, the remainder 1 adds a row, so line = 3.
            var line = 1
            if (btns.size > 3) {
                line = btns.size / 3
                if (btns.size % 3 != 0) {
                    line += 1
                }
            }
            val manager = GridLayoutManager(context, 6)
            manager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {

                override fun getSpanSize(position: Int): Int {
                    return if (position < (line - 1) * column) {
                        6 / column
                    } else {
                        // the last row shares the full width among its remaining buttons
                        6 / (btns.size - column * (line - 1))
                    }
                }

            }
            inflate.findViewById<RecyclerView>(R.id.rc).layoutManager = manager
            // The adapter gets a copy of btns, but labels for clicks are still looked up in btns,
            // so both lists must keep the same order.
            inflate.findViewById<RecyclerView>(R.id.rc).adapter = object :BaseAdapterOneType<String>(
                btns.toMutableList(), R.layout.room_dialog_item_text
            ){
                override fun setData(
                    v: ViewFind,
                    b: String,
                    p: Int,
                    h: BaseLtViewHolder
                ) {
                    val item=b as String
                    val v= v as LayoutContainer
                    v.containerView?.findViewById<TextView>(R.id.tv)?.text=item
                    // The divider is hidden after the last button and after every third column (p
                    // % 3 == 2), so it only separates buttons within a row.
                    v.containerView?.findViewById<View>(R.id.line)?.setShow(p!=btns.size-1   && p%3!=3-1)
                    setViewClick(
                       h,
                    ){
                        // The card closes before the callback runs, so the callback can open other
                        // UI without this card on top.
                        DialogUtilKt.tryDismiss(dialog)
                        // The label at the clicked index is passed, not the index. isSelf tells
                        // the receiver whether the card shows the current user.
                        callback?.onBottomBtnClick(userInfo, btns[it], UserManager.getInstance().isMe(userInfo.id))
                    }

                }
            }
        }
    }

    // Replaces any earlier callback. With null, gift, chat and bottom-button clicks still dismiss
    // the card but notify no one.
    fun setCallback(callback: OnClickCallback?) {
        this.callback = callback
    }

    override fun onClick(v: View) {
        // Rejected clicks do not move lastClick, so the window counts from the last accepted
        // click. A click at t is accepted, t+300 is dropped, and t+600 is accepted. The lastClick
        // > 0 check always lets the first click through.
        if (System.currentTimeMillis() - lastClick < 500 && lastClick > 0L) return
        lastClick = System.currentTimeMillis()
        when (v.id) {
             R.id.headView -> HeadClick()
            R.id.ll_gift -> sendGift()
            R.id.ll_follow -> dealFollow()
            R.id.ll_chat -> chat()
            R.id.more -> showMoreDialog()
        }
    }

    private fun chat() {
        // The card closes even when no callback is set.
        dialog?.let { DialogUtilKt.tryDismiss(it) }
        callback?.let {
            val bundle = Bundle()
            // The chat target is described to the callback as the user's id and name, with
            // is_online passed as the string "true".
            bundle.putString("sessionId", userInfo.id)
            bundle.putString("sessionName", userInfo.name)
            bundle.putString("is_online", "true")
            it.p2pChatBtnClick(bundle)
        }
    }

    private fun sendGift() {
        // When the user is not logged in, judgeLoginAndShowDialog has its own handling and the
        // card stays open; only a logged-in user reaches the dismiss and the callback.
        if (UserManager.getInstance().judgeLoginAndShowDialog(AppManager.getAppManager().currentActivity()).first != UserManager.LoginState.LOGINED) {
            return
        }
        DialogUtilKt.tryDismiss(dialog)
        callback?.onClickSendGift(userInfo)
    }

    private fun dealFollow() {
        if (UserManager.getInstance()
                .judgeLoginAndShowDialog(AppManager.getAppManager().currentActivity()).first != UserManager.LoginState.LOGINED
        ) {
            return
        }
        // Already following: a follow request with argument 1 is sent. The card changes only if
        // the returned state is no longer "following", even though the success toast is shown
        // either way.
        if (isFollow) {
            val observer: INetObserver = AppManager.getAppManager().currentActivity() as BaseActivity
            val dsl = INetDSL<FollowBean>()
            dsl.function = iPost.follow(userInfo.id, 1)
            dsl.success {
                showToast(R.string.Chat_UnfollowSuccess)
                if (!FollowUtil.isFollow(it.follow_state)) {
                    userInfo.fans_num--
                    val followNumView = inflate.findViewById<TextView>(R.id.follow_num)
                    // The follow_num text becomes just the count followed by the fans label, which
                    // replaces the ID segment built in initView.
                    followNumView.setText(userInfo.fans_num.toString() + context.getString(R.string.IM_Fans))
                    val followIcon = inflate.findViewById<ImageView>(R.id.iv_follow)
                    followIcon.setImageResource(R.mipmap.icon_follow)
                    val followText = inflate.findViewById<TextView?>(R.id.tv_follow)
                    if (followText != null) {
                        followText.setText(R.string.UserInfo_AddFollow)
                    }
                    isFollow = false
                }
            }
            // The request is run bound to the current activity, which acts as its observer.
            private_start(dsl, observer)
        } else {
            // Not following: FollowUtil performs the follow. The card updates only if the returned
            // state counts as following.
            FollowUtil.follow(AppManager.getAppManager().currentActivity() as BaseActivity, userInfo.id) { integer ->
                val util = FollowUtil
                if (util.isFollow(integer!!)) {
                    userInfo.fans_num++
                    val followNumView = inflate.findViewById<TextView>(R.id.follow_num)
                    followNumView.setText(userInfo.fans_num.toString() + context.getString(R.string.IM_Fans))
                    val followText = inflate.findViewById<TextView?>(R.id.tv_follow)
                    if (followText != null) {
                        followText.setText(R.string.IM_UnFollow)
                    }
                    val followIcon = inflate.findViewById<ImageView>(R.id.iv_follow)
                    followIcon.setImageResource(R.mipmap.icon_unfollow)
                    isFollow = true
                    // After a successful follow, messages of type FOLLOW are removed from the
                    // room's message manager.
                    RoomInfoManager.getInstance().roomMessageManager
                        .removeMsg(
                            MessageType.FOLLOW)
                }
            }
        }
    }

    private fun showMoreDialog() {
        // Same login gate as gift and follow: a logged-out user never sees the list.
        if (UserManager.getInstance().judgeLoginAndShowDialog(AppManager.getAppManager().currentActivity()).first != UserManager.LoginState.LOGINED) {
            return
        }
        val dialog = BottomListDialog(
            context
        )
        // The order matters: index 0 is block and index 1 is report, which is how onItemClick
        // below tells them apart.
        val strings = ArrayList<Int>()
        strings.add(R.string.Privacy_BlockUser)
        strings.add(R.string.Dynamic_Report)
        val items= mutableListOf<CharSequence>()
        strings.mapTo(items){
            Html.fromHtml(String.format(bottomListDialogItemWapper,context.getString(it)))
        }
        dialog.setItemList(items)
        dialog.setItemTextSize(16)
        dialog.setCancelTxt(Html.fromHtml(String.format(bottomListDialogItemWapper,context.getString(R.string.Common_Cancel))))
        // The list is not shown over an activity that is finishing. The callback is attached
        // afterwards, which is fine because items can only be tapped after showing.
        if (!getActivity(context).isFinishing) dialog.show()
        dialog.setCallback(object : BottomListDialog.Callback {
            override fun onItemClick(i: Int) {
                // Block goes through a confirm dialog. Any other index opens the report screen.
                if (i == 0) {
                    val confirmDialog = RoomConfirmDialog(
                        context,
                        context.getString(R.string.Privacy_BlockTitle),
                       context.getString(R.string.Privacy_BlockMessage),
                       context.getString(R.string.Common_Cancel),
                       context.getString(R.string.Privacy_BlockUser)
                    )
                    confirmDialog.setCallback(object : RoomConfirmDialog.ButtonClickCallback {
                        override fun onLeftButtonClick() {

                        }

                        // Confirming shows a loading indicator and fetches the user's latest info
                        // on the main coroutine. Every branch then calls iPost.block and, when it
                        // completes, closes both the list dialog and this card.
                        override fun onRightButtonClick() {
                            val userId = userInfo.id
                            val isShowDialog = false
                            AppManager.getAppManager().currentActivity()?.let { showLoading(it) }
                            launchMain {
                                val info = iPost.rxGetUserInfo(userId, "").checkAndGet()
                                // The loading indicator is dismissed right after the fetch
                                // returns, before any block request starts.
                                dismissLoading()
                                if (FollowUtil.isFollow(info.follow_state)) {
                                    if (isShowDialog) {
                                        var iosDialog: Dialog? = null
                                        iosDialog = DialogUtil.createIosDialog(
                                            AppManager.getAppManager().currentActivity(),
                                            R.string.IM_SureToBlock.toText(),
                                            R.string.IM_SureToBlock_Tip.toText()
                                                .format(info.name ?: R.string.Chat_Other.toText()),
                                            R.string.Common_Cancel.toText(),
                                            null,
                                            R.string.Common_Sure.toText(),
                                            View.OnClickListener {
                                                iosDialog?.let { DialogUtilKt.tryDismiss(it) }
                                                iPost.block(userId).startRequest {
                                                    // Inside this listener, dialog is the local
                                                    // BottomListDialog, which shadows the field, so
                                                    // this@RoomUserInfoDialog is needed to reach the
                                                    // card itself.
                                                    DialogUtilKt.tryDismiss(dialog)
                                                    DialogUtilKt.tryDismiss(this@RoomUserInfoDialog.dialog)
                                                }
                                            },
                                            true, true, R.color.main_color, R.color.main_color
                                        )
                                        iosDialog?.show()
                                    } else {
                                        iPost.block(userId).startRequest {
                                            DialogUtilKt.tryDismiss(dialog)
                                            DialogUtilKt.tryDismiss(this@RoomUserInfoDialog.dialog)
                                        }
                                    }
                                } else {
                                    iPost.block(userId).startRequest {
                                        DialogUtilKt.tryDismiss(dialog)
                                        DialogUtilKt.tryDismiss(this@RoomUserInfoDialog.dialog)
                                    }
                                }
                            }
                        }
                    })
                    confirmDialog.show()
                } else {
                    // roomId must be a decimal number, since toLong() throws NumberFormatException
                    // otherwise. The report is filed with the scene "room" and this room as the
                    // scene id.
                    context.startActivity(ReportActivity.Builder()
                            .setAccount(userInfo.id)
                            .setScene("room")
                            .setSceneId(roomId.toLong())
                        .build(context))
                }
            }
        })
    }

    private fun HeadClick() {
        // The profile screen opens only when the context is a BaseActivity. The card itself stays
        // open.
        if (context is BaseActivity) {
            val intent = Intent(context, UserInfoActivity ::class.java)
                .putExtra("account_key", userInfo.id) as Intent
            context.startActivity(intent)
        }
    }

    fun isShowing(): Boolean {
        // Reads the dialog created in init, so it is valid on any constructed instance.
        return dialog.isShowing
    }

   fun show() {
    }

    // Receiver for the actions this card does not perform itself. Each is called after the card
    // has been dismissed.
    interface OnClickCallback {
        fun onClickSendGift(userInfo: UserInfo)
        /**
         * Despite its name, index carries the clicked button's label from btns.
         */
        fun onBottomBtnClick(userInfo: UserInfo, index: String, isSelf: Boolean)
        fun p2pChatBtnClick(bundle: Bundle)
    }
}
