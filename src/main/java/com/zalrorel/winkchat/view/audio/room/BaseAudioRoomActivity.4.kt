package com.zalrorel.winkchat.view.audio.room

import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.chatRoom.MicrAnimManager
import com.zalrorel.winkchat.chatRoom.MicrListManager
import com.zalrorel.winkchat.chatRoom.MicrophoneListView
import com.zalrorel.winkchat.chatRoom.WaveView2
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.beans.Config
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
import com.zalrorel.winkchat.view.iwidget.HeaderView
import com.opensource.svgaplayer.SVGADrawable
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity
import com.tencent.bugly.crashreport.CrashReport
import java.net.URL

/**
 * Shared seat handling for audio room screens: the first seat reads roomData.seats[0] and the vice
 * seat reads index 9.
 */
abstract class BaseAudioRoomActivity : BaseActivity(), BackgroundMusicManager, BackgroundMusicListener,
    GiftShowManager.GiftCallback, RoomUserInfoDialog.OnClickCallback,
    MicrListManager.OnMicrCallBack, EnterRoomListener, LeaveRoomListener, UserStyleChangeListener, MsgSendCallback,RoomEventCallback,SwitchRoomModeListener,HostListChangeListener,MuteListChangeListener,RoomFollowMsgCallback,
    Function1<Any?, Any?>, Function2<Any?, Any?, Any?> {

    private var micrAnimManager: MicrAnimManager? = null
    var svgaParser: SVGAParser? = null

    /**
     * 麦位上标签显示
     */
    fun setSeatTag(tagId: Int) {
        // Tag 0 hides the label and boss animation, 1 shows the boss style and animation, 2 shows
        // the host style. Any other value leaves the views unchanged but is still passed to the
        // avatar.
        when (tagId) {
            // Tag 0 does not reset seatRoundShape, so the last boss or host background stays.
            0 -> {
                findViewById<TextView>(R.id.seatTag).visibility = View.INVISIBLE
                findViewById<SVGAImageView>(R.id.bossSvga).visibility = View.INVISIBLE
            }
            1 -> {
                findViewById<View>(R.id.seatRoundShape).setBackgroundResource(R.drawable.room_avatar_shape_ffd642)
                findViewById<TextView>(R.id.seatTag).text = getString(R.string.Live_Boss)
                findViewById<TextView>(R.id.seatTag).setBackgroundResource(R.mipmap.room_seat_boss_tag)
                findViewById<TextView>(R.id.seatTag).visibility = View.VISIBLE
                findViewById<SVGAImageView>(R.id.bossSvga).visibility = View.VISIBLE
            }
            2 -> {
                findViewById<View>(R.id.seatRoundShape).setBackgroundResource(R.drawable.room_avatar_shape_72e0ff)
                findViewById<TextView>(R.id.seatTag).text = getString(R.string.Live_Host)
                findViewById<TextView>(R.id.seatTag).setBackgroundResource(R.mipmap.room_seat_manager_tag)
                findViewById<TextView>(R.id.seatTag).visibility = View.VISIBLE
                findViewById<SVGAImageView>(R.id.bossSvga).visibility = View.INVISIBLE
            }
            else -> {
            }
        }
        findViewById<HeaderView>(R.id.avatar).updateTagId(tagId)
    }

    /**
     * 第9麦位上标签显示
     */
    fun setViceSeatTag(tagId: Int) {
        // Same rules as setSeatTag, applied to the vice seat's views.
        when (tagId) {
            0 -> {
                findViewById<TextView>(R.id.vice_seatTag).visibility = View.INVISIBLE
                findViewById<SVGAImageView>(R.id.vice_bossSvga).visibility = View.INVISIBLE
            }
            1 -> {
                findViewById<View>(R.id.vice_seatRoundShape).setBackgroundResource(R.drawable.room_avatar_shape_ffd642)
                findViewById<TextView>(R.id.vice_seatTag).text = getString(R.string.Live_Boss)
                findViewById<TextView>(R.id.vice_seatTag).setBackgroundResource(R.mipmap.room_seat_boss_tag)
                findViewById<TextView>(R.id.vice_seatTag).visibility = View.VISIBLE
                findViewById<SVGAImageView>(R.id.vice_bossSvga).visibility = View.VISIBLE
            }
            2 -> {
                findViewById<View>(R.id.vice_seatRoundShape).setBackgroundResource(R.drawable.room_avatar_shape_72e0ff)
                findViewById<TextView>(R.id.vice_seatTag).text = getString(R.string.Live_Host)
                findViewById<TextView>(R.id.vice_seatTag).setBackgroundResource(R.mipmap.room_seat_manager_tag)
                findViewById<TextView>(R.id.vice_seatTag).visibility = View.VISIBLE
                findViewById<SVGAImageView>(R.id.vice_bossSvga).visibility = View.INVISIBLE
            }
            else -> {
            }
        }
        findViewById<HeaderView>(R.id.viceAvatar).updateTagId(tagId)
    }

    /**
     * 展示第一个麦位数据
     */
    private fun showSeat0Data() {
        // Any failure while filling the seat is reported to Bugly instead of crashing the room
        // screen.
        try {
            // Throws if seats is empty; the catch below absorbs that.
            val seat0 = RoomInfoManager.getInstance().roomData.seats[0]
            // This must run before the user branch, because tag 1 shows bossSvga and an occupied
            // seat hides it again. The boss animation is visible only while the seat is empty.
            setSeatTag(seat0.tag_id)
            val userBean = seat0.user
            if (userBean == null) {
                findViewById<HeaderView>(R.id.avatar).setImageRes(R.mipmap.icon_emptymic)
                findViewById<ImageView>(R.id.iv_no_say).visibility = View.INVISIBLE
                findViewById<TextView>(R.id.nickName).text = R.string.Live_JoinMic.toText()
            } else {
                findViewById<SVGAImageView>(R.id.bossSvga).visibility = View.INVISIBLE
                findViewById<ImageView>(R.id.iv_no_say).visibility =
                    if (seat0.muted != 0) View.VISIBLE else View.INVISIBLE
                findViewById<HeaderView>(R.id.avatar).setHeadUrl(userBean.photo?.small_url)
                // Every gender value except 2 gets the blue ripple.
                findViewById<WaveView2>(R.id.ripple).setColorIsBlue(userBean.gender != 2)
                // Head ring order: an explicit clear wins, then headRingUrl, then the effect_map
                // avatar id (0 when absent).
                if (seat0.isClearHeadRing) {
                    findViewById<HeaderView>(R.id.avatar).clearHeadRing()
                } else if (!TextUtils.isEmpty(userBean.headRingUrl)) {
                    findViewById<HeaderView>(R.id.avatar).setFrameUrl(userBean.headRingUrl?:"")
                } else {
                    findViewById<HeaderView>(R.id.avatar).setFrameUrl(userBean.effect_map?.avatar?:0)
                }
                findViewById<TextView>(R.id.nickName).text = userBean.name
                findViewById<TextView>(R.id.nickName)
                    .setTextColor(
                        if (userBean.vip) mContext.resources.getColor(R.color.color_FFAD00) else mContext.resources.getColor(
                            R.color.rank_white
                        )
                    )
                micrAnimManager?.initSeat0(userBean.id?:"",findViewById<SVGAImageView>(R.id.iv_emoji),findViewById<TextView>(R.id.giftNum),findViewById<SVGAImageView>(R.id.iv_shaizi),findViewById<TextView>(R.id.tvPluginAnim))
                // The mic button is only ever made visible here; nothing in this method hides it
                // for other users.
                if (UserManager.getInstance().isMe(userBean.id)) {
                    findViewById<ImageView>(R.id.micro).visibility = View.VISIBLE
                }

            }
        } catch (e: Throwable) {
            CrashReport.postCatchedException(e)
        }
    }

    /**
     * No try/catch here, so an empty seats list throws to the caller.
     */
    private fun clearSeat0Data(uid: String) {
        val seat0 = RoomInfoManager.getInstance().roomData.seats[0]
        setSeatTag(seat0.tag_id)
        micrAnimManager?.remove(uid) //清空麦位动画
        findViewById<HeaderView>(R.id.avatar).setImageRes(R.mipmap.icon_emptymic)
        findViewById<ImageView>(R.id.iv_no_say).visibility = View.INVISIBLE
        findViewById<TextView>(R.id.nickName).text = R.string.Live_JoinMic.toText()
        findViewById<WaveView2>(R.id.ripple).clear()
    }

    fun switchViceShowStatus(show: Boolean, preview: Boolean = false) {
        findViewById<ConstraintLayout>(R.id.viceSeat).visibility =
            if (show) View.VISIBLE else View.INVISIBLE
        // Copies viceSeat's visibility, so it must run after viceSeat is set.
        findViewById<FrameLayout>(R.id.viceSvgaFl).visibility =
            findViewById<ConstraintLayout>(R.id.viceSeat).visibility
        if (RoomInfoManager.getInstance()?.isOpenedMikeCharm() == true) {
            findViewById<FrameLayout>(R.id.vice_flCharm).visibility = View.VISIBLE
            findViewById<MicrophoneListView>(R.id.micList)?.let{micList->
                micList.micAdapter?.let { micAdapter ->
                    // seat index 9 is the vice seat
                    findViewById<TextView>(R.id.vice_tvCharmMain)?.text = micAdapter.transformation(
                        RoomInfoManager.getInstance()?.mikeCharm?.get(9) ?: 0)
                }
            }
        } else {
            findViewById<FrameLayout>(R.id.vice_flCharm).visibility = View.GONE
            // Resets the shown charm so a stale value is not kept while the charm box is hidden.
            findViewById<TextView>(R.id.vice_tvCharmMain).text = "0"
        }
        if (show) {
            showViceSeatData()
            // Preview mode only toggles visibility and seat data. It loads no effect animation and
            // clears no seat state.
            if (!preview){
                // When roomData or effectid is null, the effect id is compared with -1. Without a
                // matching effect, no animation is loaded.
                Config.getConfigValue()?.effects?.find { it.id ==RoomInfoManager.getInstance()?.roomData?.effectid?:-1L }?.let{
                    showViceSvga(it.video.url)
                }
            }
        } else {
            if (!preview){
                clearViceSeatData(RoomInfoManager.getInstance()?.roomData?.seats?.get(9)?.user?.id?:"")
            }
            // Stops the animation on every hide, preview or not.
            findViewById<SVGAImageView>(R.id.viceSvga).stopAnimation()
        }
    }

    fun showViceSvga(url: String) {
        // Decoding is asynchronous, so the destroyed check is repeated in onComplete before views
        // are touched.
        if (isDestroyed) return
        // One parser is created lazily and reused for later calls.
        if (svgaParser == null) svgaParser =SVGAParser(this)
        // URL() throws MalformedURLException for a malformed string, and nothing here catches it.
        svgaParser?.decodeFromURL(URL(url), object : SVGAParser.ParseCompletion {
            override fun onComplete(videoItem: SVGAVideoEntity) {
                if (isDestroyed) return
                findViewById<SVGAImageView>(R.id.viceSvga).setImageDrawable(SVGADrawable(videoItem))
                findViewById<SVGAImageView>(R.id.viceSvga).startAnimation()
            }

            // A failed decode is ignored, and the view keeps whatever it was showing.
            override fun onError() {

            }
        })
    }

}
