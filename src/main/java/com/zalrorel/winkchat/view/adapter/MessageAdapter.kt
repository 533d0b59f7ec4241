/*
 * Binds each ChatRecord into a message-list row and wires that row's clicks, long-press menu and
 * empty-state toggle. Rows come in two kinds: pending add-friend requests, which show
 * Ignore/Follow buttons, and ordinary conversations, which show time, unread badge and an optional
 * audio-room entry. Every mutation goes through the shared list and is followed by
 * notifyDataSetChanged, usually after the fragment's removeAddFriendedChatRecordBySp for the same
 * contact id. Item clicks build an Intent for a team, one-to-one or system screen and hand it to
 * jumpListener when one is given, otherwise start it directly.
 */
package com.zalrorel.winkchat.view.adapter

import android.Manifest
import android.app.Dialog
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import androidx.fragment.app.FragmentActivity

import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.chatgroup.TeamChatActivity
import com.zalrorel.winkchat.model.beans.ChatRecord
import com.zalrorel.winkchat.utils.DialogUtil
import com.zalrorel.winkchat.utils.DialogUtilKt
import com.zalrorel.winkchat.utils.PermissionsUtil
import com.zalrorel.winkchat.utils.actionEvent2
import com.zalrorel.winkchat.utils.showVipLevelIcon
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.format
import com.zalrorel.winkchat.utils.extend.getActivity
import com.zalrorel.winkchat.utils.extend.getBaseActivity
import com.zalrorel.winkchat.utils.extend.loadUrlNew
import com.zalrorel.winkchat.utils.extend.longClickXY
import com.zalrorel.winkchat.utils.extend.setShow
import com.zalrorel.winkchat.utils.extend.setViewClick
import com.zalrorel.winkchat.utils.extend.toColor
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.fragment.MessageFragment2
import com.zalrorel.winkchat.view.follow.FollowUtil
import com.zalrorel.winkchat.view.iwidget.HeaderView
import com.zalrorel.winkchat.view.msg.P2PChatActivity
import com.zalrorel.winkchat.view.msg.SystemMessageActivity
import com.zalrorel.winkchat.view.user.UserInfoActivity
import com.zalrorel.winkchat.view.audio.room.BaseAudioRoomActivity
import com.zalrorel.winkchat.view.audio.room.util.RoomUtils
import com.lt.ltviewsx.lt_recyclerview.BaseLtAdapterOneType
import com.lt.ltviewsx.lt_recyclerview.BaseLtViewHolder
import com.lt.ltviewsx.lt_recyclerview.LTRecyclerView
import com.lt.ltviewsx.lt_recyclerview.ViewFind
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum

/**
 * jumpListener, when non-null, receives every navigation Intent from item clicks instead of the
 * adapter starting the activity itself; the fragment reference is used both for follow and
 * persistence calls and for the empty-view lookup in getLtItemCount.
 */
class MessageAdapter(val fragment: MessageFragment2, list: MutableList<ChatRecord>,private val jumpListener : ((Intent) -> Unit)?)  : BaseLtAdapterOneType<ChatRecord>(list, R.layout.item_message, null) {

    /**
     * Both name colors are parsed once per adapter and reused on every bind, VIP names getting the
     * second one.
     */
    private val color333333 = toColor("#333333")
    private val colorF4BD2A = toColor("#F4BD2A")

    override fun setData(v: ViewFind, b: ChatRecord?, i: Int, h: BaseLtViewHolder) {
        if(b==null)
            return
        // Gift-message rows are recognized only by their nickname matching the localized gift
        // label, and get a fixed local icon instead of a URL.
        if(toText(R.string.IM_GiftMessage)==b.chaterNick){
            v.getView().findViewById<HeaderView>(R.id.ivHead).setImageRes(R.mipmap.home_msg_ds)
        }else{
            // A null or empty avatar falls back to one of two fixed default URLs chosen by the
            // gender flag.
            v.getView().findViewById<HeaderView>(R.id.ivHead).setHeadUrl(if (b.avater.isNullOrEmpty()) (if (b.gender) "https://img.app.example/a/avatar1.png" else "https://img.app.example/a/avatar2.png") else b.avater)
        }
        v.getView().findViewById<TextView>(R.id.tvName).setTextColor(if(b.isVip()) colorF4BD2A else color333333)
        v.getView().findViewById<TextView>(R.id.tvName).setText(b.chaterNick)
        val ivVip=v.getView().findViewById<ImageView>(R.id.ivVip)
        ivVip.showVipLevelIcon(b.isVip(),b.viplvl)
        v.getView().findViewById<TextView>(R.id.tvContent).setText(b.content)
        v.getView().findViewById<TextView>(R.id.tvTime).setText(b.time)
        val count = b.unreadCount
        // The count text is set on every bind, but whether the badge shows is decided per branch
        // below.
        v.getView().findViewById<TextView>(R.id.tvNumber).setText(count.toString())
        // Every view whose visibility or listener differs between the two branches is set in both,
        // because recycled rows keep whatever the previous record left on them.
        if(b.isAddFriend){
            v.getView().findViewById<LinearLayout>(R.id.llAudioRoom).setShow(false)
            // Resource id 0 clears any animated image a recycled conversation row may have loaded.
            v.getView().findViewById<ImageView>(R.id.ivGif).setImageResource(0)
            v.getView().findViewById<TextView>(R.id.tvTime).setShow(false)
            v.getView().findViewById<TextView>(R.id.tvNumber).setShow(false)
            v.getView().findViewById<TextView>(R.id.tvIgnore).setShow(true)
            v.getView().findViewById<TextView>(R.id.tvFollow).setShow(true)
            // Only request rows open the user profile from the avatar; the listener ignores repeat
            // taps within 1000 ms.
            v.getView().findViewById<HeaderView>(R.id.ivHead).setOnClickListener(object : OnPreventRepeatedClickListener(1000) {
                override fun onPreventClick(view: View?) {
                    v.getContext().startActivity(
                        UserInfoActivity.Builder()
                            .setAccount(b.contactId)
                            .build(v.getContext())
                    )
                }
            })
            // The record is read again from list by the index the callback receives, at click
            // time, not taken from this bind.
            setViewClick(h,v.getView().findViewById<TextView>(R.id.tvIgnore)){
                val ch=list[it]
                if(ch!=null){
                    fragment.removeAddFriendedChatRecordBySp(ch.contactId)
                    list.remove(ch)
                    notifyDataSetChanged()
                }
            }
            setViewClick(h,v.getView().findViewById<TextView>(R.id.tvFollow)){
                val ch = list[it]
                if (ch != null) {
                    fragment.removeAddFriendedChatRecordBySp(ch.contactId)
                    // The request row is removed from persistence at once, but the list is only
                    // changed inside the callback handed to follow.
                    FollowUtil.follow(fragment, ch.contactId) {
                        // The index is taken before removal so a converted row can return to the
                        // same spot; a request at index 2 is removed, later rows shift up, and
                        // add(2, ...) puts it back at position 2.
                        val index = list.indexOf(ch)
                        list.remove(ch)
                        // A row with the same contact id counts as an existing conversation, so
                        // the request row is dropped instead of being converted.
                        val ExistList = list.find { it?.contactId==ch.contactId }
                        if (ExistList != null) {//已经关注对方 已经有聊天记录了
                            notifyDataSetChanged()
                        }else{
                            // Clearing isAddFriend makes the next bind take the conversation
                            // branch, and the content becomes a formatted prompt using the
                            // contact's nickname.
                            ch.isAddFriend = false
                            ch.messageId = 99999999
                            ch.customType = 1
                            ch.content = format(R.string.IM_goToChatTA,ch.chaterNick)
                            list.add(index, ch)
                            notifyDataSetChanged()
                        }
                    }
                }
            }
        }else{
            v.getView().findViewById<TextView>(R.id.tvTime).setShow(true)
            // The unread badge shows only for a positive count, so 0 hides it.
            v.getView().findViewById<TextView>(R.id.tvNumber).setShow(count > 0)
            v.getView().findViewById<TextView>(R.id.tvIgnore).setShow(false)
            v.getView().findViewById<TextView>(R.id.tvFollow).setShow(false)
            // A roomId of 0 or less means no audio-room entry; the row hides it and clears the
            // image.
            if (b.roomId <= 0){
                v.getView().findViewById<LinearLayout>(R.id.llAudioRoom).setShow(false)
                v.getView().findViewById<ImageView>(R.id.ivGif).setImageResource(0)
            }
            else{
                v.getView().findViewById<LinearLayout>(R.id.llAudioRoom).setShow(true)
                v.getView().findViewById<ImageView>(R.id.ivGif).loadUrlNew(R.drawable.yinbo, false, "", -1)
                setViewClick(h,v.getView().findViewById<LinearLayout>(R.id.llAudioRoom)){
                    val view=h.itemView
                    val baseActivity = view.getBaseActivity()
                    // Entering the room needs RECORD_AUDIO; everything inside onPermissionOk runs
                    // only after the permission is granted.
                    PermissionsUtil.requestPermission(baseActivity, object : PermissionsUtil.OnOkPermissionCallBack() {
                        override fun onPermissionOk() {
                            actionEvent2(baseActivity, "info_voice_room")
                            // The shared counter on BaseAudioRoomActivity is incremented before
                            // entering the room.
                            BaseAudioRoomActivity.msgID++
                            list[it]?.run {
                                RoomUtils.enterRoom(baseActivity, roomId)
                            } ?: uploadNullPointerException()

                        }
                        // Called when the permission can no longer be asked for; the dialog then
                        // points the user to the settings for the microphone.
                        override fun onPermissionNotAsking(permission: String) {
                            try {
                                // The cast throws if the activity is not a FragmentActivity; the
                                // catch only prints it, so no dialog shows in that case.
                                PermissionsUtil.showRemindDialog(baseActivity as FragmentActivity, format(R.string.Permission_OpenPermissionGuide,toText(R.string.Permission_Micro)))
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }

                    }, Manifest.permission.RECORD_AUDIO)
                }
            }
            // Cleared so a recycled conversation row does not keep the profile listener set for a
            // request row.
            v.getView().findViewById<HeaderView>(R.id.ivHead).setOnClickListener(null)
        }

        //点击条目：群聊、单聊或系统消息
        setViewClick(h){
            // Request rows are handled only by their Ignore/Follow buttons and avatar, so a tap on
            // the row itself does nothing.
            val record = list[it]
            if (record != null) {
                if (record.isAddFriend) {
                    return@setViewClick
                }
                // A row counts as a system row if isSystem() is true or its nickname equals the
                // gift or system-message label; those go to SystemMessageActivity with type 0,
                // teams get type 2 and one-to-one chats type 1.
                if (!record.isSystem() && toText(R.string.IM_GiftMessage) != record.chaterNick && toText(R.string.IM_SystemMessage) != record.chaterNick) {
                    if (record.sessionType == SessionTypeEnum.Team) {
                        val intent = Intent(v.getView().context, TeamChatActivity::class.java)
                        intent.putExtra("team_id", record.contactId)
                        intent.putExtra("team_name", record.chaterNick)
                        intent.putExtra("type", 2)
                        if (jumpListener != null) {
                            jumpListener.invoke(intent)
                        } else {
                            v.getView().context.startActivity(intent)
                        }
                    } else {
                        val intent = Intent(v.getView().getActivity(), P2PChatActivity::class.java)
                        intent.putExtra("sessionId", record.contactId)
                        intent.putExtra("sessionName", record.chaterNick)
                        intent.putExtra("is_online", record.isOnline().toString())
                        intent.putExtra("type", 1)
                        // The roomId extra is added only when the record has a positive room id,
                        // so the chat screen gets it only for rows that also show the audio-room
                        // entry.
                        if (record.roomId > 0) {
                            intent.putExtra("roomId", record.roomId)
                        }
                        if (jumpListener == null) {
                            v.getView().getActivity().startActivity(intent)
                        } else {
                            jumpListener.invoke(intent)
                        }
                    }
                } else {
                    val intent = Intent(v.getView().getActivity(), SystemMessageActivity::class.java)
                    intent.putExtra("sessionId", record.contactId)
                    intent.putExtra("sessionName", record.chaterNick)
                    intent.putExtra("type", 0)
                    if (jumpListener == null) {
                        v.getView().getActivity().startActivity(intent)
                    } else {
                        jumpListener.invoke(intent)
                    }
                }
            }
        }

        //长按弹出删除菜单
        v.getView().longClickXY { _, x, _ ->
            val PopWindow = View.inflate(v.getContext(), R.layout.popupwindow_item, null)
            // The popup reuses a shared layout; the first and third labels are hidden so only the
            // delete label stays.
            val window = PopupWindow(PopWindow, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            val tvTop = PopWindow.findViewById<View>(com.cuechat.voice.group.R.id.popup_window_item)
            tvTop.setBackgroundResource(R.mipmap.btn_bg1)
            PopWindow.findViewById<View>(com.cuechat.voice.group.R.id.popup_window_label1).visibility = View.GONE
            val tvDelete = PopWindow.findViewById<View>(com.cuechat.voice.group.R.id.popup_window_label2)
            tvDelete.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
                override fun onPreventClick(v1: View?) {
                    // A null view is reported but does not stop the delete from going ahead.
                    if(v1==null){
                        uploadNullPointerException()
                    }
                    window.dismiss()
                    // Request rows exist only locally, so they are removed at once without asking;
                    // conversations need the confirm dialog.
                    if(b.isAddFriend){
                        fragment.removeAddFriendedChatRecordBySp(b.contactId)
                        list.remove(b)
                        notifyDataSetChanged()
                    }else{
                        // dialog is declared before assignment so the confirm listener can refer
                        // to it and dismiss it.
                        var dialog: Dialog? = null
                        dialog = DialogUtil.createIosDialog(v.getView().getActivity(),
                            toText(R.string.Chat_DelRecentitle),
                            toText(R.string.IM_RemoveConversationTip),
                            toText(R.string.Common_Cancel), null,toText(R.string.Common_Sure),
                            View.OnClickListener {
                                dialog?.let { DialogUtilKt.tryDismiss(it) }
                                fragment.removeAddFriendedChatRecordBySp(b.contactId)
                                if(!b.isAddFriend){
                                    // The matching entry is looked up in the fragment's list by
                                    // contact id; only if one is found are chat history, the
                                    // recent contact and the roaming recent contact deleted
                                    // through the SDK, all with the P2P session type.
                                    fragment.list.find { t-> // t就是RecentContact
                                        t.contactId==b.contactId
                                    }?.run {
                                        NIMClient.getService(MsgService::class.java).clearChattingHistory(
                                            b.contactId, SessionTypeEnum.P2P);
                                        NIMClient.getService(MsgService::class.java).deleteRecentContact(this)
                                        NIMClient.getService(MsgService::class.java).deleteRoamingRecentContact(b.contactId,
                                            SessionTypeEnum.P2P)
                                    }
                                }
                                // The row is removed from the adapter whether or not a match was
                                // found above.
                                list.remove(b)
                                notifyDataSetChanged()
                            },true, true, R.color.main_color,R.color.main_color)
                        dialog?.show()
                    }
                }
            })
            PopWindow.findViewById<View>(com.cuechat.voice.group.R.id.popup_window_label3).visibility = View.GONE
            window.isOutsideTouchable = true
            // Checked so the popup is not attached to an activity that is already finishing.
            if (!h.itemView.getActivity().isFinishing) {
                // The offsets put the popup above the row near the press point: for a row 120 px
                // tall pressed at x = 300, it opens at x offset 250 and y offset -160, its top 40
                // px above the row's top.
                window.showAsDropDown(h.itemView, x.toInt() - 50, -h.itemView.height - 40)
            }
        }
    }
    /**
     * Each count query also toggles the fragment's no-item view, shown only when the count is 0;
     * the safe calls skip this while the fragment has no view.
     */
    override fun getLtItemCount(): Int {
        val ltItemCount = super.getLtItemCount()
        fragment.view?.findViewById<LTRecyclerView>(R.id.msgRecyclerView)?.getNoItemView()?.setShow(ltItemCount==0)
        return ltItemCount
    }
}
