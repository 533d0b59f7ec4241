/*
 * Shows an invitation to take a mic seat, with accept and reject buttons. A countdown of time
 * seconds runs on the reject label and dismisses the dialog when it ends. Accepting sends the room
 * id, hash and seat position to the server and dismisses on the result. Every dismissal cancels
 * the timer and clears MicrListManager.inviteUpBusBean.
 */
package com.zalrorel.winkchat.chatRoom.inviteUp

import android.app.Dialog
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.chatRoom.MicrListManager
import com.zalrorel.winkchat.model.http.NetResult
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.utils.extend.upload
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.BaseActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class InviteUpMicrDialog(var activity: BaseActivity, var roomId: String, var hash: String, var time: Int, var position: Int) : Dialog(activity) {

    private var timer: CountDownTimer? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        try {
            super.onCreate(savedInstanceState)
            setContentView(R.layout.dialog_invite_)
            setCanceledOnTouchOutside(false)
            window?.setBackgroundDrawable(ColorDrawable(0x00000000))
            window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

            val tv: TextView = findViewById<TextView>(R.id.tv)

            // Seat position 9 gets its own prompt, and every other position gets the general owner
            // invite.
            tv.text = if (position == 9) {
                toText(R.string.Live_SpecialSeatInvitePop)
            } else {
                toText(R.string.Live_RoomOwnerInvitesYouToChat)
            }

            // A null view is reported through uploadNullPointerException, and the handler still
            // carries on.
            findViewById<TextView>(R.id.tv_accept).setOnClickListener(object : OnPreventRepeatedClickListener(500) {
                override fun onPreventClick(v: View?) {
                    if (v == null) {
                        uploadNullPointerException()
                    }

                    accept(position)
                }
            })

            findViewById<TextView>(R.id.tv_reject).setOnClickListener(object : OnPreventRepeatedClickListener(500) {
                override fun onPreventClick(v: View?) {
                    if (v == null) {
                        uploadNullPointerException()
                    }

                    dismiss()
                }
            })

            startTimer()

            // This runs however the dialog closes, whether by reject, timer or accept, so the
            // timer is always cancelled and the shared invite state cleared.
            setOnDismissListener {
                timer?.cancel()
                timer = null
                MicrListManager.inviteUpBusBean = null
            }
        } catch (e: Throwable) {
            upload(e)
        }
    }

    private fun startTimer() {
        // Counts down time seconds and ticks once a second. With 4500 ms left the reject label
        // ends in (4s), by integer division. A time of 0 or less finishes at once and closes the
        // dialog.
        timer = object : CountDownTimer(1000 * time.toLong(), 1_000) {
            override fun onTick(millisUntilFinished: Long) {
                val v = findViewById<TextView>(R.id.tv_reject)
                v.text = "${activity.getString(R.string.Chat_Refuse)}(${millisUntilFinished / 1000}s)"
            }

            override fun onFinish() {
                if (isShowing) {
                    try {
                        dismiss()
                    } catch (e: java.lang.Exception) {
                    }
                }
            }

        }

        timer?.start()
    }

    fun accept(position: Int) {
        // Stays disabled until the request completes, so the same invite is not sent twice.
        findViewById<TextView>(R.id.tv_accept).isEnabled = false

        iPost.acceptInviteUp(roomId, hash, position)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : NetResult<Int>(activity) {
                    override fun onSubscribe(d: Disposable) {
                        activity.add(d)
                    }

                    override fun onSuccess(result: Int) {
                        dismiss()
                    }

                    // On completion this re-enables accept before dismissing, and the dismiss
                    // listener then clears the invite state.
                    override fun onComplete() {
                        super.onComplete()
                        findViewById<TextView>(R.id.tv_accept).isEnabled = true
                        dismiss()
                    }
                })
    }
}
