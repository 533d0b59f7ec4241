package com.zalrorel.winkchat.view.msg

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Parcelable
import android.view.View
import com.alibaba.fastjson.JSONObject
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.emoji.PreviewEmojiActivity
import com.zalrorel.winkchat.listener.OnLongClickListener
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.beans.FamilyBean
import com.zalrorel.winkchat.model.beans.Msg
import com.zalrorel.winkchat.model.extension.CPBreakUpAttachment
import com.zalrorel.winkchat.model.extension.CPInviteAttachment
import com.zalrorel.winkchat.model.extension.EmojiAttachment
import com.zalrorel.winkchat.model.extension.FamilyInviteAttachment
import com.zalrorel.winkchat.model.extension.GiftPresenterAttachment
import com.zalrorel.winkchat.model.extension.GiveVipAttachment
import com.zalrorel.winkchat.model.extension.RedpacketAttachment
import com.zalrorel.winkchat.model.extension.RoomInviteAttachment
import com.zalrorel.winkchat.model.extension.SystemLikedAttachment
import com.zalrorel.winkchat.model.http.checkAndGet
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.utils.AppManager
import com.zalrorel.winkchat.utils.DialogUtil
import com.zalrorel.winkchat.utils.DialogUtilKt
import com.zalrorel.winkchat.utils.JumpTargetUtils
import com.zalrorel.winkchat.utils.YxUtil
import com.zalrorel.winkchat.utils.main
import com.zalrorel.winkchat.view.BaseActivity
import com.zalrorel.winkchat.view.alert.DialogGiftCenterShow
import com.zalrorel.winkchat.view.audio.room.AudioRoomActivity
import com.zalrorel.winkchat.view.audio.room.dialog.RoomConfirmDialog
import com.zalrorel.winkchat.view.audio.room.util.RoomUtils
import com.zalrorel.winkchat.view.fragment.NewBaseFragment
import com.zalrorel.winkchat.view.msg.item.P2PItemType
import com.zalrorel.winkchat.view.user.MyProfitActivity
import com.zalrorel.winkchat.view.user.ReceiveVipActivity
import com.zalrorel.winkchat.view.user.UserInfoActivity
import com.lt.ltviewsx.lt_listener.OnUpAndDownListener
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum
import com.netease.nimlib.sdk.msg.model.IMMessage
import com.tencent.bugly.crashreport.CrashReport
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Chat fragment for a one-to-one session; also receives long-click and up/down list events.
 */
class P2PChatFragment : NewBaseFragment() , OnLongClickListener , OnUpAndDownListener {

    /**
     * 单项监听
     */
    private fun addAdapterListion(v: View, msg: Msg) {
        // Clicks are routed by view id. Most branches cast msg.customData to the attachment type
        // that view belongs to, so a mismatched message throws ClassCastException.
        when (v.id) {
            R.id.left_text_layout ,R.id.right_text_layout -> {
                // Only "liked" notices open a profile. The attached user must be non-null, but the
                // profile opened is the one for sessionId.
                if (msg.itemType.value == P2PItemType.likedinform.value) {
                    (msg.customData as SystemLikedAttachment).user?.let {
                        val builder = UserInfoActivity.Builder()
                                .setFromChat()
                                .setAccount(sessionId)
                        activity!!.startActivity(builder.build(this@P2PChatFragment.activity!!))
                        this@P2PChatFragment.activity!!.overridePendingTransition(
                                R.anim.activity_of_left,R.anim.activity_0__100)

                    }
                }
            }

            R.id.right_image, R.id.left_image -> openBrowseImg(msg.uuid)
            R.id.gift_tip_btn -> {
                val context: Context = activity!!
                context.startActivity(Intent(context, MyProfitActivity::class.java))
            }
            R.id.left_donte_gift_img, R.id.right_donte_gift_img -> {
                val giftID = (msg.customData as GiftPresenterAttachment).giftID
                // A new gift animation is not started while one is already playing.
                if (! DialogGiftCenterShow.isPlaying){
                    DialogGiftCenterShow.showSVGA(activity!!, giftID)
                }
            }
            R.id.text_msg_send_fail, R.id.img_msg_send_fail -> {
                // The dialog is kept in a field so both button callbacks can dismiss the same
                // instance.
                dialog = DialogUtil.createIosDialog(activity!!, getString(R.string.EditProfile_AvatarErrorTitle),
                        getString(R.string.MessageItem_ResendMessage), getString(R.string.Common_Cancel),  {
                    dialog?.let { DialogUtilKt.tryDismiss(it) }
                }, getString(R.string.Common_Sure), {
                    dialog?.let { DialogUtilKt.tryDismiss(it) }

                    try {
                        for (i in messageList.indices) {
                            val iMMessage = messageList[i]
                            if (iMMessage.uuid == msg.uuid){

                                // Clearing "isFail" returns the old local extension. If it held
                                // "isBlack", the message is not resent and goes straight back to
                                // fail after briefly showing as sending.
                                val remove = YxUtil.getInstance().removeMsgLocalExtension(iMMessage, "isFail")
                                for (j in msgList.indices) {
                                    if (msgList[j].uuid == iMMessage.uuid){
                                        // The adapter row is found by uuid and shown as sending
                                        // before the resend starts, so the user sees it leave the
                                        // failed state.
                                        msgList[j].msgStatus = MsgStatusEnum.sending
                                        break
                                    }
                                }


                                if (remove!=null&&remove.containsKey("isBlack")){
                                    for (j in msgList.indices) {
                                        if (msgList[j].uuid == iMMessage.uuid){
                                            msgList[j].msgStatus = MsgStatusEnum.fail
                                            break
                                        }
                                    }

                                    adapter.notifyDataSetChanged()
                                }else{
                                    adapter.notifyDataSetChanged()

                                    // Only the non-blacklisted path resends, and it sends the
                                    // original IMMessage from messageList, not a copy.
                                    startSendMessage(iMMessage, true)
                                }
                                // Only the first message with a matching uuid is handled.
                                break
                            }
                        }
                    } catch (e: Throwable) {
                        // Any failure while resending is reported to Bugly instead of crashing the
                        // dialog callback.
                        CrashReport.postCatchedException(e)
                    }

                }, true, true, R.color.main_color, R.color.main_color)
                dialog?.show()
            }
            R.id.msg_content ->{
                val customData = msg.customData as GiveVipAttachment
                val vipGiveBean = customData.data
                // Throws if the attachment carries no data. sender is true only for outgoing
                // messages.
                vipGiveBean!!.userId = sessionId
                vipGiveBean.sender = msg.type == MsgDirectionEnum.Out
                val context: Context = activity!!
                context.startActivity(Intent(context, ReceiveVipActivity::class.java).apply {
                    putExtra(ReceiveVipActivity.GIVE_DATA, vipGiveBean as Parcelable)
                })
            }

            R.id.ivDiyEmoji -> {
                val context: Context = activity!!
                context.startActivity(Intent(context, PreviewEmojiActivity::class.java).apply {
                    putExtra("url", msg.thumb)
                    // id is null when the attachment is not an EmojiAttachment.
                    putExtra("id", (msg.customData as? EmojiAttachment)?.id)
                })
            }

            R.id.alert_msg_content -> {
                if (msg.customData is CPInviteAttachment) {
                    // CP邀请
                    dealCpClick(msg)
                } else if (msg.customData is CPBreakUpAttachment) {
                    // Only the receiver may answer a break-up request; taps on your own outgoing
                    // request do nothing.
                    if( msg.type == MsgDirectionEnum.Out )
                        return
                    val localExtension= msg.imMsg.localExtension
                    // The "already" local extension marks a request as answered. The same key is
                    // passed to both callbacks, which are expected to set it.
                    if(localExtension!=null && localExtension.containsKey("already")) {
                        showCustomToast(getString(R.string.Chat_AlreadyDisposeThisMessage))
                        return
                    }
                    (msg.customData as? CPBreakUpAttachment)?.let{ customData ->
                        val data = customData.data
                        data ?: return@let
                        val callback = RelieveListener(this, data, msg, "already")
                        val dialog = RoomConfirmDialog(context!!,
                                getString(R.string.CP_RelieveRelationship),
                                getString(R.string.CP_OppositeSideApplyReleaseRelationshipTip),
                                getString(R.string.CP_Disagree),
                                getString(R.string.CP_Agree),
                                true
                        )
                        // Not cancelable, so the dialog closes only through Agree or Disagree.
                        dialog.setCancelable(false)
                        dialog.setButtonTextColor(Color.parseColor("#333333"), Color.parseColor("#333333"))
                        dialog.setButtonBg(R.drawable.bt_20_edeef2_selector, R.drawable.bt_20_fff133_selector)
                        dialog.setButtonHeight(40)
                        dialog.setCallback(RelieveCallback(this, data, msg, "already", callback))
                        dialog.show()
                    }
                }
            }

            R.id.room_invite -> {
                (msg.customData as RoomInviteAttachment).data?.let{ data ->
                    val hostActivity = activity
                    // Inside an audio room the room is fetched first and handed to
                    // RoomGetObserver. Elsewhere the room is entered directly.
                    if (hostActivity is AudioRoomActivity) {
                        iPost.getRoom(data.roomid).subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(RoomGetObserver(this, hostActivity) )
                    } else {
                        // Falls back to the app's current activity. That cast throws if the
                        // current activity is not a BaseActivity.
                        val baseActivity = hostActivity as? BaseActivity
                            ?: AppManager.getAppManager().currentActivity() as BaseActivity
                        RoomUtils.enterRoom(baseActivity, data.roomid)
                    }
                }
            }
            R.id.redpacket_layout -> {//点击红包进入
                val pickId = (msg.customData as RedpacketAttachment).pick_id
                iPost.getRedpacket(pickId).enqueue(RedpacketCallback(this, pickId))
            }
            R.id.system_tip_layout -> {

                msg.imMsg?.let { imMsg ->
                    imMsg.localExtension?.let { ext ->
                        ext["target"]?.let {
                            val baseActivity: BaseActivity = activity as BaseActivity
                            var extra : JSONObject? = null
                            // "ChargeVip" sends mId 35, and "Charge" or "ChargeCoin" send mId 36.
                            // Any other target jumps with a null extra.
                            when (it) {
                                "ChargeVip" -> {
                                    extra = JSONObject()
                                    extra.put("mId", 35);
                                }
                                "Charge", "ChargeCoin" -> {
                                    extra = JSONObject()
                                    extra.put("mId", 36);
                                }
                            }
                            JumpTargetUtils.jump(baseActivity, it as String, extra)
                        }
                    }
                }
            }

            R.id.tvInviteAccept -> {
                val attach = msg.customData as FamilyInviteAttachment
                val data = attach.data
                data?.let {
                    // The list update runs only after handleInvite returns through checkAndGet, so
                    // the local state changes only after the server call.
                    main {
                        val value =
                            iPost.handleInvite(data.invite_id, 1)
                                .checkAndGet()
                        //改变状态
                        // 1成功 2拒绝
                        for (index: Int in msgList.indices) {
                            if (msgList[index].uuid == msg.uuid) {
                                data.status = 1
                                attach.data = data

                                // Accepting also sets the signed-in user's family locally, so it
                                // shows without another fetch.
                                UserManager.getInstance().userInfo.family = FamilyBean(data.fid, data.name, data.no, 3)

                                msg.customData = attach
                                msgList[index] = msg
                                adapter.notifyDataSetChanged()

                                // The changed attachment is written back to the IM message and
                                // stored, so the new status survives reloading the history.
                                msg.imMsg.attachment = msg.customData as MsgAttachment
                                NIMClient.getService(MsgService::class.java).updateIMMessageStatus(msg.imMsg)

                                // Stops at the first row whose uuid matches.
                                return@main
                            }
                        }
                    }
                }
            }
            R.id.tvInviteCancel -> {
                val attach = msg.customData as FamilyInviteAttachment
                val data = attach.data
                data?.let {
                    main {
                        val value =
                            iPost.handleInvite(data.invite_id, 2)
                                .checkAndGet()
                        //改变状态
                        // 1成功 2拒绝
                        for (index: Int in msgList.indices) {
                            if (msgList[index].uuid == msg.uuid) {
                                data.status = 2
                                attach.data = data

                                msg.customData = attach
                                msgList[index] = msg
                                adapter.notifyDataSetChanged()

                                msg.imMsg.attachment = msg.customData as MsgAttachment
                                NIMClient.getService(MsgService::class.java).updateIMMessageStatus(msg.imMsg)

                                return@main
                            }
                        }
                    }
                }

            }
        }
    }

    /**
     * Adapter rows. They are matched to messageList entries by uuid.
     */
    val msgList : MutableList<Msg> = mutableListOf()
    var messageList : MutableList<IMMessage> = mutableListOf()
    var dialog: Dialog?= null
    /**
     * Empty until the session account is assigned.
     */
    var sessionId: String = ""

}
