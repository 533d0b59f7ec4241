package com.zalrorel.winkchat.view.audio.room

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.chatRoom.MicrListManager
import com.zalrorel.winkchat.chatRoom.MicrophoneListView
import com.zalrorel.winkchat.utils.extend.setShow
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
import com.zalrorel.winkchat.view.audio.room.manager.BackgroundMusicManagerImpl
import com.zalrorel.winkchat.view.audio.room.manager.GiftShowManager
import com.zalrorel.winkchat.view.audio.room.model.RoomPk

/**
 * BackgroundMusicManager is delegated to the single BackgroundMusicManagerImpl instance, so every
 * room activity shares its music state. Implementing Function1 and Function2 lets the activity
 * itself be passed where a lambda is expected.
 */
abstract class BaseAudioRoomActivity : BaseActivity(),
    BackgroundMusicManager by BackgroundMusicManagerImpl, BackgroundMusicListener,
    GiftShowManager.GiftCallback, RoomUserInfoDialog.OnClickCallback, MicrListManager.OnMicrCallBack,
    EnterRoomListener, LeaveRoomListener, UserStyleChangeListener, MsgSendCallback, RoomEventCallback,
    SwitchRoomModeListener, HostListChangeListener, MuteListChangeListener, RoomFollowMsgCallback,
    Function1<Boolean, Unit>, Function2<Int, Int, Unit> {

    /**
     * These fields are process-wide: they outlive any one activity and are shared by all room
     * activities until reset.
     */
    companion object {
        private var isShow: Boolean = false
        private val isShowWaitingList:Boolean =false
        private var msgID = 0
        @JvmStatic
        fun isShow():Boolean{
            return isShow
        }
        @JvmStatic
        fun setShow(isShw:Boolean){
            isShow = isShw
        }
        fun getMsgID():Int{
            return msgID
        }
        fun setMsgID(newMsgID:Int){
            msgID = newMsgID
        }
        fun isShowWaitingList():Boolean{
            return  isShowWaitingList
        }
        /**
         * The password stays set across rooms until it is overwritten.
         */
        private var roomPwd :String=""
        fun getRoomPwd() :String { return roomPwd }

        fun setRoomPwd(newRoomPwd:String) {
            roomPwd = newRoomPwd
        }
        private var currRoomId:String=""
        fun getCurrRoomId():String{
            return currRoomId
        }
        fun setCurrRoomId(roomId:String){
            currRoomId=roomId
        }
    }
    /**
     * p1 switches charm display on or off. Turning it off also resets the main and vice labels to
     * "0".
     */
    override fun invoke(p1: Boolean) {
        findViewById<MicrophoneListView>(R.id.micList)?.isOpenCharm = p1
        findViewById<FrameLayout>(R.id.flCharm)?.setShow(p1)
        if (!p1){
            findViewById<TextView>(R.id.tvCharmMain).text = "0"
            findViewById<TextView>(R.id.vice_tvCharmMain).text = "0"
        }
        // The vice charm frame is toggled only while the vice seat is visible, so a hidden vice
        // seat keeps its previous frame visibility.
        if (findViewById<ConstraintLayout>(R.id.viceSeat).visibility == View.VISIBLE){
            findViewById<FrameLayout>(R.id.vice_flCharm)?.setShow(p1)
        }
    }
    /**
     * 水晶变更回调
     */
    override fun invoke(p1: Int, p2: Int) {
        // p1 selects the seat: 0 updates the main label, 9 the vice label, and any other value
        // goes to the mic list.
        when(p1){
            0 ->{
                // With no mic list or adapter, the label is left unchanged.
                findViewById<MicrophoneListView>(R.id.micList)?.micAdapter?.let {
                    findViewById<TextView>(R.id.tvCharmMain)?.text = it.transformation(p2)
                }
            }
            9->{
                findViewById<MicrophoneListView>(R.id.micList)?.micAdapter?.let {
                    findViewById<TextView>(R.id.vice_tvCharmMain)?.text = it.transformation(p2)
                }
            }
            else ->{
                findViewById<MicrophoneListView>(R.id.micList)?.setCharm(p1,p2)
            }
        }
    }
    @JvmOverloads
    fun initRoomPk(roomPK: RoomPk, add: Boolean = false) {
    }
    abstract fun initView()

    abstract fun onWaittingMicrListChange()

    abstract fun memberInAnim()

    abstract fun initInput()

    open fun memberIn(name:String,userId:String){



    }

    fun leaveRoom(result: (Boolean) -> Unit) {

    }
    override fun onPlayStateUI(p0: Boolean) {
    }

    override fun onPlayAudioProgress(max: Long, current: Long) {
    }

    override fun onPlayIndexUpdate(index: Int) {
    }

    override fun onPlayAudioSuccess() {
    }

    override fun onPlayAudioError() {
    }

    override fun onPlayAudioFinish() {
        //do nothing
    }

    override fun onMusicListEmptyed() {
    }

}
