package com.zalrorel.winkchat.utils

import android.os.CountDownTimer
import android.widget.TextView

/**
 * Countdown on a "send code" button: while it runs the button is off and shows the seconds left;
 * at the end it comes back with its own text.
 */
class TimeCount(millisInFuture: Long, countDownInterval: Long, private val textView: TextView) :
    CountDownTimer(millisInFuture, countDownInterval) {

    private val text: CharSequence = textView.text

    override fun onTick(millisUntilFinished: Long) {
        textView.isEnabled = false
        textView.text = "${millisUntilFinished / 1000}s"
    }

    override fun onFinish() {
        textView.isEnabled = true
        textView.text = text
    }
}
