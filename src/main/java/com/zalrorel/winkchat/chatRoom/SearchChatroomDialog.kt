/*
 * Shows a modal dialog where the user types a room number, looks that room up on the server, and
 * enters it once microphone permission is granted. The dialog opens as soon as the class is
 * constructed, and the OK button passes the typed text to search. Search runs the request on an io
 * thread and handles the result on the main thread. The OK button is disabled while a request runs
 * and is turned back on only on some result paths. A found room with status 0 goes through enter,
 * which asks for RECORD_AUDIO, and then through enterRoom.
 */
package com.zalrorel.winkchat.chatRoom

import android.Manifest
import android.app.Dialog
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.chatRoom.bean.ChatRoomBean
import com.zalrorel.winkchat.model.http.NetResult
import com.zalrorel.winkchat.model.http.getIPost
import com.zalrorel.winkchat.utils.DialogUtilKt
import com.zalrorel.winkchat.utils.HandlerPool
import com.zalrorel.winkchat.utils.KeyBoardUtil
import com.zalrorel.winkchat.utils.PermissionsUtil
import com.zalrorel.winkchat.utils.actionEvent
import com.zalrorel.winkchat.utils.actionEvent2
import com.zalrorel.winkchat.utils.dismissLoading
import com.zalrorel.winkchat.utils.showLoading
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.dp
import com.zalrorel.winkchat.utils.extend.showToast
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.BaseActivity
import com.zalrorel.winkchat.view.audio.room.util.RoomUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * 搜索聊天室
 */
class SearchChatroomDialog(var context: BaseActivity) {
    /**
     * Both are property initializers, so they exist before init runs.
     */
    var dialog: Dialog = AlertDialog.Builder(context).create()
    var inflate: View = View.inflate(context, R.layout.dialog_search_room, null)

    init {
        try {
            // show() runs before setContentView so the custom layout replaces the AlertDialog's
            // default content.
            dialog?.show()
            dialog?.setContentView(inflate)
            dialog?.window?.setBackgroundDrawable(ColorDrawable(0))
            dialog?.window?.setLayout(dp(285).toInt(), WindowManager.LayoutParams.WRAP_CONTENT)
            // Clearing this flag lets the soft keyboard open for the EditText in the custom
            // layout.
            dialog?.window?.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
            // Neither an outside tap nor back closes the dialog; it closes only through Cancel or
            // a search outcome.
            dialog?.setCanceledOnTouchOutside(false)
            dialog?.setCancelable(false)


            inflate.findViewById<View>(R.id.tv_ok).setOnClickListener(object : OnPreventRepeatedClickListener(500) {
                override fun onPreventClick(v: View?) {
                    if (v == null) {
                        uploadNullPointerException()
                    }
                    // Input shorter than 5 characters is rejected with a toast: "1234" stops here
                    // and "12345" goes on to search. No upper bound or digit check is made.
                    if (inflate.findViewById<EditText>(R.id.et_pwd).text.toString().length < 5) {
                        showToast(context.getString(R.string.Live_InputCorrectRoomNumTip))
                        return
                    }
                    KeyBoardUtil.HideKeyboard(inflate.findViewById(R.id.et_pwd))
                    search(inflate.findViewById<EditText>(R.id.et_pwd).text.toString())
                }
            })
            inflate.findViewById<View>(R.id.tv_cancel).setOnClickListener(object : OnPreventRepeatedClickListener(500) {
                override fun onPreventClick(v: View?) {
                    if (v == null) {
                        uploadNullPointerException()
                    }
                    DialogUtilKt.tryDismiss(dialog)
                }
            })

            inflate.findViewById<TextView>(R.id.tv_ok).isEnabled = true

            // 显示键盘
            HandlerPool.postDelayed(300) {
                inflate?.findViewById<EditText>(R.id.et_pwd)?.let { KeyBoardUtil.showKeyboard(it) }
            }
        } catch (e: Exception) {
        }
    }


    internal fun search(roomId: String) {
        // Disabling OK blocks a second request while this one runs.
        inflate.findViewById<TextView>(R.id.tv_ok).isEnabled = false
        context.showLoading()
        getIPost().searchRoom(roomId).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetResult<ChatRoomBean>(context) {

                override fun onSuccess(result: ChatRoomBean) {
                    // Every success response closes the dialog first, whatever its status.
                    DialogUtilKt.tryDismiss(dialog)
                    // Status 0 enters the room, and 1 and 2 show the closed and banned toasts. Any
                    // other status only closes the dialog.
                    when (result.status) {
                        0 -> {
                            enter(result)
                        }

                        1 -> {
                            showToast(R.string.Live_LivingRoomClosed)
                            inflate?.findViewById<TextView>(R.id.tv_ok)?.isEnabled = true
                        }

                        2 -> {
                            showToast(R.string.Live_LivingRoomBanned)
                            inflate?.findViewById<TextView>(R.id.tv_ok)?.isEnabled = true
                        }
                    }
                }

                override fun onError(code: Int, t: Throwable): Boolean {
                    // super.onError runs first in every case. Code 400 then closes the dialog,
                    // shows the room-not-exist message and returns true. Any other code re-enables
                    // OK and returns false.
                    super.onError(code, t)
                    if (code == 400) {
                        DialogUtilKt.tryDismiss(dialog)
                        context.showCustomToast(context.getString(R.string.Live_LivingRoomNotExit))
                        return true
                    } else {
                        inflate?.findViewById<TextView>(R.id.tv_ok)?.isEnabled = true
                        return false
                    }
                }

                override fun onComplete() {
                    super.onComplete()
                    // The loading indicator started in search is hidden 500 ms after the request
                    // completes.
                    HandlerPool.postDelayed(500) {
                        dismissLoading()
                    }
                }
            })
    }

    /**
     * Entry is gated on RECORD_AUDIO. On a grant, enter logs the enter-room event and calls
     * enterRoom.
     */
    private fun enter(result: ChatRoomBean) {
        //进入房间 权限申请
        PermissionsUtil.requestPermission(context, object : PermissionsUtil.OnRequestPermissionCallBack {
            override fun onPermissionOk() {
                context.actionEvent("btn_enter_voice_room")
                enterRoom(result)
            }

            // Shows a reminder dialog built from the open-permission guide text, filled in with
            // the microphone permission name.
            override fun onPermissionNotAsking(permission: String) {
                PermissionsUtil.showRemindDialog(
                    context as FragmentActivity,
                    context.getString(R.string.Permission_OpenPermissionGuide, context.getString(R.string.Permission_Micro))
                )
            }

            override fun onPermissionError(permission: String) {

            }

        }, Manifest.permission.RECORD_AUDIO)
    }


    private fun enterRoom(chatRoomBean: ChatRoomBean) {
        // A second event is logged before the room id is passed to RoomUtils.enterRoom.
        context.actionEvent2("voice_room")
        RoomUtils.enterRoom(context, chatRoomBean.roomid)
    }


}
