/*
 * Counts down a mute period and, on each tick, rewrites the hint of the fragment's chat input with
 * the time left in whole hours and minutes. isAll picks which pair of string resources is used,
 * and onFinish does nothing.
 */
package com.zalrorel.winkchat.chatgroup.fragment

import android.os.CountDownTimer
import android.widget.EditText
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.utils.extend.toText

class MuteTimer(private val fragment: TeamChatFragment,
                private val isAll: Boolean,
                private val duration: Long,
                millisInFuture: Long,
                countDownInterval: Long
) : CountDownTimer(millisInFuture, countDownInterval) {
    override fun onFinish() {
    }

    override fun onTick(millisUntilFinished: Long) {
        // Minutes are truncated: 7,380,000 ms gives 123 minutes, so hour 2 and min 3. A remainder
        // of 0 minutes is shown as 1, which includes the last minute.
        val minutes = millisUntilFinished / 1000 / 60
        val hour = minutes / 60
        val min = minutes % 60
        fragment.requireView().findViewById<EditText>(R.id.chat_input).hint = if (hour > 0) {
            if (isAll) toText(R.string.qnxzsrg_qyjyzsyscxs,hour.toString(), if (min==0L) 1.toString() else min.toString()) else toText(R.string.qnxzsrg_jyzsyscxs,hour.toString(), if (min==0L) 1.toString() else min.toString())

        } else {
            if (isAll) toText(R.string.qnxzsrg_qyjyzsyscfz, if (min==0L) 1.toString() else min.toString()) else toText(R.string.qnxzsrg_jyzsyscfz, if (min==0L) 1.toString() else min.toString())
        }
    }
}
