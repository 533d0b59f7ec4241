/*
 * Collects the voice-room entry and exit flows. Entry fetches the room by id, checks its status
 * and whether a password is needed, then starts AudioRoomActivity, leaving out the room data when
 * the user is already in that room. Exit paths show a confirmation dialog and ask the
 * RoomInfoManager's enter/exit manager to exit the room. Hosts outside single mode get a
 * non-cancelable owner dialog instead. Results come back through LeaveRoomListener callbacks that
 * closeRoom registers and unregisters around the exit.
 */
package com.zalrorel.winkchat.view.audio.room.util

import android.content.Intent
import android.text.TextUtils
import android.util.Pair
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.chatRoom.ChatroomPwdDialog
import com.zalrorel.winkchat.chatRoom.bean.ChatRoomBean
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.http.NetResult
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.utils.AppManager
import com.zalrorel.winkchat.utils.DialogUtilKt
import com.zalrorel.winkchat.utils.HandlerPool
import com.zalrorel.winkchat.utils.actionEvent2
import com.zalrorel.winkchat.utils.dismissLoading
import com.zalrorel.winkchat.utils.justFirebaseEvent
import com.zalrorel.winkchat.utils.showLoading
import com.zalrorel.winkchat.utils.extend.showToast
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.view.BaseActivity
import com.zalrorel.winkchat.view.audio.room.AudioRoomActivity
import com.zalrorel.winkchat.view.audio.room.AudioRoomEndAudienceActivity
import com.zalrorel.winkchat.view.audio.room.callback.LeaveRoomListener
import com.zalrorel.winkchat.view.audio.room.dialog.RoomConfirmDialog
import com.zalrorel.winkchat.view.audio.room.manager.RoomInfoManager
import com.zalrorel.winkchat.view.audio.room.model.Balance
import com.zalrorel.winkchat.view.audio.room.model.RoomUserStyle
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlin.jvm.JvmStatic

object RoomUtils {

    /**
     * Set to true by closeRoom just before an exit can start, and reset to false when a host
     * cancels the owner dialog; nothing in this object reads it.
     */
    @JvmStatic
    var fromUtils: Boolean = false

    /**
     * The setter is renamed to changeUsedAnim so the generated JVM setter does not clash with the
     * explicit setUsedAnim(Boolean) below.
     */
    @JvmStatic
    @set:JvmName("changeUsedAnim")
    var usedAnim = false

    /** usedAnim in the call form setUsedAnim(used). */
    @JvmStatic
    fun setUsedAnim(used: Boolean) {
        usedAnim = used
    }

    /**
     * Loads the room on the io scheduler and handles the result on the main thread. Status 0 leads
     * to entry, 1 opens the end screen for audiences, 2 shows a toast, and any other status does
     * nothing.
     */
    @JvmStatic
    fun enterRoom(activity: BaseActivity, roomId: Int) {
        iPost.getRoom(roomId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetResult<ChatRoomBean>(activity) {
                override fun onSuccess(result: ChatRoomBean) {
                    val data = result as ChatRoomBean
                    when (data.status) {
                        0 -> {
                            // A password is only considered when the room has one and its owner is
                            // not the current user.
                            if (!TextUtils.isEmpty(data.password) && !UserManager.getInstance().isMe(data.user?.id)) {
                                val roomid = data.roomid
                                val roomInfoManager = RoomInfoManager.getInstance()
                                val chatRoomInfo = roomInfoManager?.chatRoomInfo
                                // The prompt is skipped when the manager already holds this same
                                // room id, so a user who is inside the room re-enters without a
                                // password.
                                if (roomInfoManager == null
                                    || chatRoomInfo == null
                                    || roomid != chatRoomInfo.roomid
                                ) {
                                    val userManager = UserManager.getInstance()
                                    // `and` binds tighter than `!=`, so this tests the 4 bit of
                                    // power: power 6 gives 6 and 4 = 4 and skips the prompt, while
                                    // power 3 gives 0 and asks. Logged-out users are always asked.
                                    if (!userManager.isLogin || userManager.userInfo.power and 4 != 4) {
                                        // The dialog re-enters through the overload with the typed
                                        // password. The return skips the direct entry below, so
                                        // the "voice_room" event is not logged on this path.
                                        ChatroomPwdDialog(activity, data.roomid, { pwd ->
                                            enterRoom(activity, data, pwd)
                                        })
                                        return
                                    }
                                }
                            }
                            actionEvent2(activity, "voice_room")
                            enterRoom(activity, data)
                        }
                        1 -> {
                            // The end screen gets an empty user id when the room has no user.
                            val userId = data.user?.id ?: ""
                            AudioRoomEndAudienceActivity.start(activity, roomId, userId)
                        }
                        2 -> {
                            showToast(activity.getString(com.zalrorel.winkchat.R.string.Live_seal_labe))
                        }
                    }
                }
            })
    }

    /**
     * Starts AudioRoomActivity with the password extra. With no RoomInfoManager, the full room
     * data is always attached. Otherwise it is attached only when the target differs from the
     * current room.
     */
    @JvmStatic
    fun enterRoom(activity: BaseActivity, data: ChatRoomBean?, pwd: String = "") {
        actionEvent2(activity, "info_voice_room")
        val roomInfoManager = RoomInfoManager.getInstance()
        if (roomInfoManager == null) {
            activity.startActivity(
                Intent(
                    activity,
                    AudioRoomActivity::class.java
                ).putExtra("roomInfo", data).putExtra("pwd", pwd)
            )
            return
        }
        val currentRoomId = roomInfoManager.chatRoomInfo.roomid
        var sameRoom = false
        // A null data never counts as the same room, so a null roomInfo extra is then put on the
        // intent.
        if (data != null && currentRoomId == data.roomid) {
            sameRoom = true
        }
        val roomActivityObj = AppManager.getAppManager().findActivity(AudioRoomActivity::class.java)
        if (roomActivityObj != null) {
            val roomActivity = roomActivityObj as AudioRoomActivity
            val intent = Intent(activity, AudioRoomActivity::class.java)
            if (!sameRoom) {
                intent.putExtra("roomInfo", data)
            }
            intent.putExtra("pwd", pwd)
            activity.startActivity(intent)
        } else {
            val intent = Intent(activity, AudioRoomActivity::class.java)
            if (!sameRoom) {
                intent.putExtra("roomInfo", data)
            }
            intent.putExtra("pwd", pwd)
            activity.startActivity(intent)
        }
    }


    /**
     * Reports through callback whether the user ended up out of the room (true) or stayed (false).
     * With no RoomInfoManager it reports true at once, without any dialog.
     */
    @JvmStatic
    fun closeRoom(activity: BaseActivity, tipTile: String, tipContent: String, callback: (loginOrquit : Boolean) -> Unit) {
        val manager = RoomInfoManager.getInstance()
        if (manager == null) {
            callback(true)
            return
        }
        val realLeave = {
            val confirmDialog = RoomConfirmDialog(activity, tipTile, tipContent, toText(R.string.Common_Cancel), toText(R.string.Common_Sure))
            confirmDialog.setCallback(object : RoomConfirmDialog.ButtonClickCallback {
                override fun onLeftButtonClick() {
                    callback(false)
                    DialogUtilKt.tryDismiss(confirmDialog)
                }

                override fun onRightButtonClick() {
                    val roomInfoManager = RoomInfoManager.getInstance()
                        ?.roomEnterAndExitManager

                    // With no enter/exit manager there is nothing to exit, so this reports true,
                    // and the return leaves only onRightButtonClick.
                    roomInfoManager ?: run {
                        callback(true)
                        return
                    }

                    RoomUtils.fromUtils = true

                    showLoading(activity)
                    val listener: LeaveRoomListener = object : LeaveRoomListener {
                        override fun onLeaveRoomResult(resultCode: Int, pair: Pair<Balance?, Throwable?>?) {
                            dismissLoading()
                            // -1 counts as a failed exit: the listener is removed and the user
                            // stays. Any other code reports true through HandlerPool.post, so the
                            // callback runs after this listener call returns.
                            if (resultCode == -1) {
                                roomInfoManager.unregisterLeaveRoomListener(this)
                                callback(false)
                            } else {
                                HandlerPool.post {
                                    callback(true)
                                }
                            }
                        }
                    }
                    roomInfoManager.registerLeaveRoomListener(listener)
                    roomInfoManager.exitRoom()
                }
            })
            confirmDialog.show()
        }
        // Non-owners, and owners in single mode, get the plain confirm dialog. Only an owner
        // outside single mode goes through ownerLeaveRoom.
        if (RoomInfoManager.getInstance()?.userStyle != RoomUserStyle.OWNER) {
            realLeave()
        } else {
            // 单主播
            if (RoomInfoManager.getInstance()?.isSingleMode == true) {
                realLeave()
            } else {
                    // 确认离开房间
                    RoomUtils.fromUtils = true
                    // Unlike the listener above, this one unregisters itself on every result,
                    // whether or not the exit succeeded.
                    val listener: LeaveRoomListener = object : LeaveRoomListener {
                        override fun onLeaveRoomResult(
                            resultCode: Int,
                            pair: Pair<Balance?, Throwable?>?
                        ) {
                            dismissLoading()
                            RoomInfoManager.getInstance()?.roomEnterAndExitManager?.unregisterLeaveRoomListener(this)
                            if (resultCode == -1) {
                                callback(false)
                            } else {
                                HandlerPool.post {
                                    callback(true)
                                }
                            }
                        }
                    }
                    // ownerLeaveRoom calls startLeave before exitRoom, so the listener is
                    // registered before any exit result can arrive. Cancel removes it again, so no
                    // listener stays behind.
                    RoomUtils.ownerLeaveRoom(activity, {
                        showLoading(activity)
                        val manager = RoomInfoManager.getInstance()
                        manager?.roomEnterAndExitManager?.registerLeaveRoomListener(listener)
                    }, {
                        // A cancelled owner exit undoes the flag set just above.
                        RoomUtils.fromUtils = false
                        val manager = RoomInfoManager.getInstance()
                        manager?.roomEnterAndExitManager?.unregisterLeaveRoomListener(listener)
                    })
            }
        }
    }

    /**
     *  退出房间
     *
     *  @param startLeave 开始退出时调入
     *  @param cancel 取消退出时调入
     */
    @JvmStatic
    fun leaveRoom(activity: BaseActivity, startLeave: () -> Unit = {}, cancel: () -> Unit = {}) {
        val manager = RoomInfoManager.getInstance()
        if (manager == null) {
            return
        }

        val realLeave = {
            RoomConfirmDialog(activity, activity.getString(R.string.Live_LeaveRoom), leftText = toText(R.string.Common_Cancel), rightText = toText(R.string.Live_ExitYes)).apply {
                setCallback(object : RoomConfirmDialog.ButtonClickCallback {
                    override fun onLeftButtonClick() {
                        // 取消退出房间
                        cancel.invoke()
                    }

                    // startLeave runs before exitRoom, so callers can prepare state or register
                    // listeners before the exit begins.
                    override fun onRightButtonClick() {
                        // 开始离开房间
                        startLeave.invoke()
                        justFirebaseEvent(activity, "APPLeave_room_signout")
                        RoomInfoManager.getInstance()?.roomEnterAndExitManager?.exitRoom()
                    }
                })
                show()
            }
        }

        // Same owner and single-mode split as in closeRoom. Hosts in multi mode get the
        // non-cancelable owner dialog.
        if (RoomInfoManager.getInstance()?.userStyle != RoomUserStyle.OWNER) {
            realLeave.invoke()
        } else {
            // 单主播
            if (RoomInfoManager.getInstance()?.isSingleMode == true) {
                realLeave.invoke()
            } else {
                ownerLeaveRoom(activity, startLeave, cancel)
            }
        }
    }

    /**
     * 主播离开房间，弹出确认提示。
     */
    @JvmStatic
    fun ownerLeaveRoom(activity: BaseActivity, startLeave: () -> Unit = {}, cancel: () -> Unit = {}) {

        var confirmDialog: RoomConfirmDialog? = null

        fun showDialog(content : String){
            // Any dialog still showing from an earlier showDialog call is dismissed before it is
            // replaced. On the single call below, confirmDialog is still null, so nothing is
            // dismissed.
            confirmDialog?.takeIf {
                it.isShowing
            }?.let { DialogUtilKt.tryDismiss(it) }
            confirmDialog = RoomConfirmDialog(activity,activity.getString( R.string.Live_LeaveRoom), content, leftText = toText(R.string.Common_Cancel), rightText = toText(R.string.Live_ExitYes))
                .apply {
                    setCancelable(false)
                    show()
                    setCallback(object : RoomConfirmDialog.ButtonClickCallback {
                        override fun onLeftButtonClick() {
                            cancel.invoke()
                        }

                        override fun onRightButtonClick() {
                            // 开始离开房间
                            startLeave.invoke()
                            RoomInfoManager.getInstance()?.roomEnterAndExitManager?.exitRoom()
                        }
                    })
                }
        }

        showDialog(activity.getString( R.string.Live_ConfirmExitRoom))
    }
}
