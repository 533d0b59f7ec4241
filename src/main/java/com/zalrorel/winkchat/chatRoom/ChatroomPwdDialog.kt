/*
 * Shows a fixed-width password prompt for a room and checks the typed password with the server
 * before passing it to the caller. The constructor builds and shows the dialog at once, wires the
 * OK and Cancel buttons, and raises the keyboard shortly after. OK leads to checkPwd, which runs
 * the request and, on a true result, dismisses the dialog and calls inputFinish with the password.
 * Cancel dismisses the dialog and calls oncancel if one was given. Back press and outside touches
 * are disabled, so the dialog closes only through those two buttons.
 */
package com.zalrorel.winkchat.chatRoom

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.http.NetResult
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.utils.DialogUtilKt
import com.zalrorel.winkchat.utils.HandlerPool
import com.zalrorel.winkchat.utils.KeyBoardUtil
import com.zalrorel.winkchat.utils.dismissLoading
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.dp
import com.zalrorel.winkchat.utils.extend.showToast
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.utils.showLoading
import com.zalrorel.winkchat.view.BaseActivity

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class ChatroomPwdDialog(
    var context: BaseActivity,
    var roomId: Int,
    var inputFinish: (pwd: String) -> Unit,
    var oncancel: (() -> Unit)? = null,
) {
    /**
     * Created in init and shared with the button listeners and checkPwd, which close it through
     * DialogUtilKt.tryDismiss.
     */
    var dialog: Dialog

    init {
        dialog = AlertDialog.Builder(context).create()
        try {
            // The dialog is shown first and only then given its layout, so the custom view is set
            // after the AlertDialog has built its own content.
            dialog?.show()
            val view = View.inflate(context, R.layout.dialog_room_pwd, null)
            dialog?.setContentView(view)
            val window = dialog?.window
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            window?.setLayout(285.dp.toInt(), WindowManager.LayoutParams.WRAP_CONTENT)
            // Clearing FLAG_ALT_FOCUSABLE_IM lets the password EditText inside this AlertDialog
            // bring up the soft keyboard.
            window?.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
            dialog?.setCanceledOnTouchOutside(false)
            dialog?.setCancelable(false)
            view.findViewById<TextView>(R.id.tv_ok).apply {
                setOnClickListener(object : OnPreventRepeatedClickListener(500) {
                    override fun onPreventClick(v: View?) {
                        if (v == null) uploadNullPointerException()
                        // Passwords shorter than 4 characters are rejected locally with a tip
                        // toast. For example, "123" never reaches the server, while "1234" is
                        // sent.
                        if (view.findViewById<EditText>(R.id.et_pwd).text.toString().length < 4) {
                            R.string.Live_EnterPwdTip.showToast()
                        } else {
                            KeyBoardUtil.HideKeyboard(view?.findViewById<EditText>(R.id.et_pwd))
                            checkPwd(view.findViewById<EditText>(R.id.et_pwd).text.toString(), roomId)
                        }
                    }
                })
            }
            view.findViewById<TextView>(R.id.tv_cancel).apply {
                setOnClickListener(object : OnPreventRepeatedClickListener(500) {
                    override fun onPreventClick(v: View?) {
                        if (v == null) uploadNullPointerException()
                        DialogUtilKt.tryDismiss(dialog)
                        oncancel?.invoke()
                    }
                })
            }
            view.findViewById<TextView>(R.id.tv_ok).isEnabled = true
            // Raises the keyboard on the password field 300 ms after construction. The lookup
            // tolerates a missing field.
            HandlerPool.postDelayed(300) {
                view?.findViewById<EditText>(R.id.et_pwd)?.let { KeyBoardUtil.showKeyboard(it) }
            }

        } catch (e: Exception) {
        }
    }

    /**
     * Shows a loading indicator, runs the check on the IO scheduler and handles the Boolean result
     * on the main thread. A true result dismisses the dialog and passes the password on. A false
     * result keeps the dialog open with an error toast so the user can try again.
     */
    private fun checkPwd(pwd: String, roomId: Int) {
        context.showLoading()
        iPost.checkRoomPwd(roomId, pwd).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread()).subscribe(object : NetResult<Boolean>(context) {
                override fun onSuccess(data: Boolean) {
                    if (data) {
                        DialogUtilKt.tryDismiss(dialog)
                        inputFinish.invoke(pwd)
                    } else {
                        context.getString(R.string.Chat_PasswordError).showToast()
                    }
                }

                // The loading indicator is hidden here, after the base class has handled
                // completion.
                override fun onComplete() {
                    super.onComplete()
                    dismissLoading()
                }
            })
    }


}
