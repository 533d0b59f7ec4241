/*
 * Shows a full-screen dialog where the user types a message for ring ringId and sends it to
 * userID. Tapping tv_send reads et_msg and rejects empty text with a hint toast. Otherwise it
 * posts the message through iPost.sendRing on an io thread and gets the result on the main thread.
 * The send button stays disabled while the request runs. A true result closes the dialog, shows a
 * confirmation toast and runs callBack.
 */
package com.zalrorel.winkchat.cp

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.http.NetResult
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.showToast
import com.zalrorel.winkchat.utils.extend.upload
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.BaseActivity
import com.xuhao.didi.socket.common.interfaces.utils.TextUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class SendRingMessageDialog(var activity: BaseActivity, var userID: String, var ringId: Int, var callBack: (() -> Unit)? = null)
    : Dialog(activity) {

    /**
     * Any Throwable during setup is passed to upload and swallowed, so the dialog can still appear
     * without some listeners attached.
     */
    override fun onCreate(savedInstanceState: Bundle?) = try {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_send_ring_msg)
        // Touches outside the dialog are ignored, and iv_close is the button that calls dismiss.
        setCanceledOnTouchOutside(false)
        // MATCH_PARENT together with a transparent window background lets the layout fill the
        // window, so only the layout's own drawing is visible instead of the default dialog frame.
        window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams
                .MATCH_PARENT)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        findViewById<TextView>(R.id.tv_send).setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                // A null view is only reported, and send still runs.
                if (v == null) {
                    uploadNullPointerException()
                }
                send()
            }

        })

        findViewById<ImageView>(R.id.iv_close).setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                if (v == null) {
                    uploadNullPointerException()
                }
                dismiss()
            }
        })

    } catch (e: Throwable) {
        e.upload()
    }

    private fun send() {
        val et = findViewById<EditText>(R.id.et_msg)
        val msg = et.text.toString()
        if (TextUtils.isEmpty(msg)) {
            R.string.CP_InputYourLoveWordsHint.showToast()
            return
        }
        val tv = findViewById<TextView>(R.id.tv_send)
        // The button is disabled before the request and re-enabled in onComplete, so a second tap
        // cannot start another send while one is running.
        tv.setEnabled(false)
        iPost.sendRing(ringId, userID, msg).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers
                .mainThread()).subscribe(object : NetResult<Boolean>(activity) {
            override fun onSuccess(result: Boolean) {
                // On false the dialog stays open and callBack is not run.
                if (result) {
                    dismiss()
                    activity.showCustomToast(context.getString(R.string.CP_WaitAccept), R.mipmap.img_qhok)
                    callBack?.invoke()
                }


            }

            override fun onComplete() {
                super.onComplete()
                tv.setEnabled(true)
            }
        })
    }


}
