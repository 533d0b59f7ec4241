/*
 * Builds a SpannableString from the Notify_SignupOperate string and gives its first two characters
 * a fixed color and 13dp text.
 */
package com.zalrorel.winkchat.view.audio.room

import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan

import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.utils.extend.toText

object OperationSpanProvider: () -> SpannableString {
    override fun invoke(): SpannableString {
        return SpannableString(R.string.Notify_SignupOperate.toText()).apply {
            // The text must have at least two characters, because setSpan rejects an end past the
            // text's length.
            setSpan(ForegroundColorSpan(Color.parseColor("#666666")), 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            setSpan(AbsoluteSizeSpan(13, true), 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }
}
