package com.zalrorel.winkchat.view.audio.room

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.RecyclerView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.chatRoom.MicrAnimManager
import com.zalrorel.winkchat.chatRoom.MicrListManager
import com.zalrorel.winkchat.chatRoom.MicrophoneListView
import com.zalrorel.winkchat.chatRoom.WaitingMicroPopupWindow
import com.zalrorel.winkchat.chatRoom.WaveView2
import com.zalrorel.winkchat.chatRoom.bean.ChatRoomBean
import com.zalrorel.winkchat.chatRoom.bean.MicrListBean
import com.zalrorel.winkchat.chatRoom.pk.PkDialog
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.beans.UserInfo
import com.zalrorel.winkchat.model.beans.bag.GoodsDressUpUse
import com.zalrorel.winkchat.utils.actionEvent2
import com.zalrorel.winkchat.utils.extend.getFragment
import com.zalrorel.winkchat.utils.extend.post
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.view.BaseActivity
import com.zalrorel.winkchat.view.audio.room.callback.EnterRoomListener
import com.zalrorel.winkchat.view.audio.room.callback.HostListChangeListener
import com.zalrorel.winkchat.view.audio.room.callback.LeaveRoomListener
import com.zalrorel.winkchat.view.audio.room.callback.MsgSendCallback
import com.zalrorel.winkchat.view.audio.room.callback.MuteListChangeListener
import com.zalrorel.winkchat.view.audio.room.callback.RoomEventCallback
import com.zalrorel.winkchat.view.audio.room.callback.RoomFollowMsgCallback
import com.zalrorel.winkchat.view.audio.room.callback.SwitchRoomModeListener
import com.zalrorel.winkchat.view.audio.room.callback.UserStyleChangeListener
import com.zalrorel.winkchat.view.audio.room.dialog.RoomUserInfoDialog
import com.zalrorel.winkchat.view.audio.room.manager.BackgroundMusicListener
import com.zalrorel.winkchat.view.audio.room.manager.BackgroundMusicManager
import com.zalrorel.winkchat.view.audio.room.manager.GiftShowManager
import com.zalrorel.winkchat.view.audio.room.manager.RoomInfoManager
import com.zalrorel.winkchat.view.audio.room.model.RoomUserStyle
import com.zalrorel.winkchat.view.audio.room.plugin.chromons.ChromonsFragment
import com.zalrorel.winkchat.view.iwidget.HeaderView
import com.opensource.svgaplayer.SVGAImageView
import com.tencent.bugly.crashreport.CrashReport
import net.lucode.hackware.magicindicator.buildins.UIUtil

abstract class BaseAudioRoomActivity : BaseActivity(), BackgroundMusicManager,
    MicrListManager.OnMicrCallBack, RoomUserInfoDialog.OnClickCallback,GiftShowManager.GiftCallback,BackgroundMusicListener,EnterRoomListener,LeaveRoomListener,MsgSendCallback,RoomEventCallback,HostListChangeListener,UserStyleChangeListener,MuteListChangeListener,SwitchRoomModeListener,RoomFollowMsgCallback {

    private var isShowWaitingList: Boolean = true
    private var waitingMicroPopupWindow: WaitingMicroPopupWindow? = null
    private var pkDialog: PkDialog? = null
    private var micrAnimManager: MicrAnimManager? = null

    open fun showViceSeatData() {
        try {
            // The vice seat is always seats[9]. A list shorter than ten throws, and the catch
            // below reports it and leaves the rest of this update undone.
            setViceSeatTag(RoomInfoManager.getInstance().roomData.seats[9].tag_id)
            val bean = RoomInfoManager.getInstance().roomData.seats[9]
            // This label is only a default. The empty-seat branch sets it again, and an occupied
            // seat replaces it with the user's name.
            if (bean.locked) {
                findViewById<TextView>(R.id.viceNickName).text = R.string.Live_LockMic.toText()
            } else {
                findViewById<TextView>(R.id.viceNickName).text = R.string.Live_WaitMic.toText()
            }
            if (bean.user == null) {
                findViewById<HeaderView>(R.id.viceAvatar).setImageRes(R.mipmap.img_seat_empty)
                findViewById<ImageView>(R.id.vice_iv_no_say).visibility = View.INVISIBLE
                findViewById<TextView>(R.id.viceNickName).text = if (bean.locked) R.string.Live_LockMic.toText() else R.string.Live_WaitMic.toText()
                if (bean.locked) {
                    findViewById<HeaderView>(R.id.viceAvatar).setImageRes(R.mipmap.icon_lockmic)
                    findViewById<SVGAImageView>(R.id.vice_bossSvga).visibility = View.INVISIBLE
                } else {
                    // This reads the current vice_bossSvga visibility to pick the empty-seat icon,
                    // so it must run before anything here hides that view.
                    if (findViewById<SVGAImageView>(R.id.vice_bossSvga).visibility == View.VISIBLE) {
                        findViewById<HeaderView>(R.id.viceAvatar).setImageRes(R.mipmap.icon_emptymic)
                    } else {
                        findViewById<HeaderView>(R.id.viceAvatar).setImageRes(R.mipmap.img_seat_empty)
                    }
                }
            } else {
                findViewById<SVGAImageView>(R.id.vice_bossSvga).visibility = View.INVISIBLE
                // Any non-zero muted value shows the no-say icon. Only 0 counts as unmuted.
                findViewById<ImageView>(R.id.vice_iv_no_say).visibility = if (bean.muted == 0) View.INVISIBLE else View.VISIBLE
                findViewById<HeaderView>(R.id.viceAvatar).setHeadUrl(bean.user.photo?.small_url)
                // Every gender other than 2, null included, gets the blue ripple.
                findViewById<WaveView2>(R.id.viceRipple).setColorIsBlue(bean.user.gender != 2)
                // The order of these checks matters. The clear flag wins over headRingUrl, and
                // effect_map.avatar is used only when headRingUrl is empty.
                if (bean.isClearHeadRing) {
                    findViewById<HeaderView>(R.id.viceAvatar).clearHeadRing()
                } else if(!TextUtils.isEmpty(bean.user.headRingUrl)){
                    findViewById<HeaderView>(R.id.viceAvatar).setFrameUrl(bean.user.headRingUrl ?: "")
                } else {
                    findViewById<HeaderView>(R.id.viceAvatar).setFrameUrl(bean.user.effect_map?.avatar)
                }
                findViewById<TextView>(R.id.viceNickName).text = bean.user.name
                //副麦动画
                micrAnimManager?.initViceSeat(
                    bean.user.id ?: "",
                    findViewById<SVGAImageView>(R.id.vice_iv_emoji),
                    findViewById<TextView>(R.id.vice_giftNum),
                    findViewById<SVGAImageView>(R.id.vice_iv_shaizi),
                    findViewById<TextView>(R.id.vice_tvPluginAnim)
                )
                // This only makes the micro button visible when the current user sits on the vice
                // seat. It never hides the button.
                if (UserManager.getInstance().isMe(bean.user.id)) {
                    findViewById<ImageView>(R.id.micro).visibility = View.VISIBLE
                }
            }
        }catch (e:Throwable){
            CrashReport.postCatchedException(e)
        }
    }

    /**
     * Callers must ensure seats has an index 9, because nothing here catches the error. The
     * empty-seat visuals are reset only if the seat user is already null, but uid's animations and
     * the ripple are always cleared.
     */
    private fun clearViceSeatData(uid: String) {
        setViceSeatTag(RoomInfoManager.getInstance().roomData.seats[9].tag_id)
        val bean = RoomInfoManager.getInstance().roomData.seats[9]
        if (bean.locked) {
            findViewById<TextView>(R.id.viceNickName).text = R.string.Live_LockMic.toText()
        } else {
            findViewById<TextView>(R.id.viceNickName).text = R.string.Live_WaitMic.toText()
        }
        if (bean.user == null) {
            findViewById<HeaderView>(R.id.viceAvatar).setImageRes(R.mipmap.img_seat_empty)
            findViewById<ImageView>(R.id.vice_iv_no_say).visibility = View.INVISIBLE
            findViewById<TextView>(R.id.viceNickName).text = if (bean.locked) R.string.Live_LockMic.toText() else R.string.Live_WaitMic.toText()
            if (bean.locked) {
                findViewById<HeaderView>(R.id.viceAvatar).setImageRes(R.mipmap.icon_lockmic)
                findViewById<SVGAImageView>(R.id.vice_bossSvga).visibility = View.INVISIBLE
            } else {
                if (findViewById<SVGAImageView>(R.id.vice_bossSvga).visibility == View.VISIBLE) {
                    findViewById<HeaderView>(R.id.viceAvatar).setImageRes(R.mipmap.icon_emptymic)
                } else {
                    findViewById<HeaderView>(R.id.viceAvatar).setImageRes(R.mipmap.img_seat_empty)
                }
            }
        }
        micrAnimManager?.remove(uid)
        findViewById<WaveView2>(R.id.viceRipple).clear()
    }

    fun refreshModeUi() {
        if (isSingleMode()) {
            findViewById<MicrophoneListView>(R.id.micList)?.visibility = View.GONE
            findViewById<Group>(R.id.requesting_audio_layout)?.visibility = View.GONE
        } else {
            findViewById<MicrophoneListView>(R.id.micList)?.visibility = View.VISIBLE
            // The waiting list is shown only to managers, and only while isShowWaitingList is
            // true.
            findViewById<Group>(R.id.requesting_audio_layout)?.visibility = if (userStyle.isManager && isShowWaitingList)  View.VISIBLE else View.GONE
            // After 300 ms, scroll the message list to its end, since showing micList changes the
            // list's height. The isFinishing check keeps this from touching views of an activity
            // that is closing.
            post(300L) {
                if (!isFinishing) {
                    findViewById<RecyclerView>(R.id.message_list).scrollBy(0, Int.MAX_VALUE)
                }
            }
        }
        // Each mode sets one vertical anchor and unsets the other. This keeps the view from being
        // pinned both under miniMemberInNick and to the bottom of micList at once.
        val params = findViewById<SVGAImageView>(R.id.memberInSvgaIv).layoutParams as ConstraintLayout.LayoutParams
        if (isSingleMode()) {
            params.topToBottom = findViewById<TextView>(R.id.miniMemberInNick).id
            params.bottomToBottom = ConstraintLayout.LayoutParams.UNSET
            params.bottomMargin = 0
            params.topMargin = UIUtil.dip2px(this, 43.0)
        } else {
            params.topToBottom = ConstraintLayout.LayoutParams.UNSET
            params.bottomToBottom = findViewById<MicrophoneListView>(R.id.micList).id
            params.bottomMargin = UIUtil.dip2px(this, 5.0)
            params.topMargin = 0
        }
        // Assigning the params back is what applies the new constraints.
        findViewById<SVGAImageView>(R.id.memberInSvgaIv).layoutParams = params
    }

    override fun onRoomInfoUpdate(chatRoomBean: ChatRoomBean) {
        RoomInfoManager.getInstance().updateChatRoom(chatRoomBean)
    }

    fun handlerRoomExpression(gifUrl:String,imageUrl:String,user:UserInfo,type:Int){
        addAnimojiAnim(user.id,gifUrl,imageUrl,type)
    }

    override fun onSetMicrListDatas(datas: List<MicrListBean?>?) {
        findViewById<MicrophoneListView>(R.id.micList).setDatas(datas)
    }

    /**
     * 上麦成功
     */
    override fun onLinkSuccess() {
        actionEvent2(this, "apple_mic_suc")
        // A non-host closes the waiting popup once on the mic. The host keeps it open and only its
        // state is updated.
        if (userStyle != RoomUserStyle.HOST) {
            if (waitingMicroPopupWindow != null) {
                waitingMicroPopupWindow!!.dismiss()
            }
        } else {
            waitingMicroPopupWindow?.updateState(false, true)
        }
    }

    override fun onUpMicr(index: Int) {
        findViewById<MicrophoneListView>(R.id.micList).upMicr(index)
        pkDialog?.notifyDataSetChanged()
    }

    override fun isSelfMickChange(isOnMicr: Boolean) {
        // Leaving the mic closes any open ChromonsFragment and drops the current user's seat
        // animations.
        if (!isOnMicr) {
            val fragment = getFragment(ChromonsFragment::class.java)
            if (fragment is ChromonsFragment) {
                fragment.finishFragment()
            }
            micrAnimManager?.remove(UserManager.getInstance().userId)
        }
    }

    override fun onHeadRingChange(index: Int, state: GoodsDressUpUse) {
        // Index 0 updates the main avatar view. Any other index maps to micList position index -
        // 1.
        if (index == 0) {
            // Status 0 removes the ring, and a VIP user then falls back to the effect_map avatar
            // frame.
            if (state.status == 0) {
                findViewById<HeaderView>(R.id.avatar).clearHeadRing()
                UserManager.getInstance().userInfo?.run{
                    if(vip){
                        findViewById<HeaderView>(R.id.avatar).setFrameUrl(effect_map?.avatar)
                    }
                }
            } else {
                // A null url is passed as an empty string.
                findViewById<HeaderView>(R.id.avatar).setFrameUrl(state.url?:"")
            }
        } else {
            findViewById<MicrophoneListView>(R.id.micList).micAdapter?.notifyItemChanged(index - 1)
        }
    }
}
