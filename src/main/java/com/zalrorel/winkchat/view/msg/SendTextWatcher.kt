/*
 * Animates the send button in and out as the chat input moves between empty and non-empty. The
 * previous length lives in an IntRef shared with the caller; it is read at the start of each
 * afterTextChanged and updated at its end, so its starting value decides the first transition.
 * Showing fades sendBtn in, widens it from dp(24) to dp(50) and fades ivOther out over 200 ms;
 * hiding plays the reverse.
 */
package com.zalrorel.winkchat.view.msg

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.text.Editable
import android.text.TextWatcher
import android.widget.ImageView
import android.widget.TextView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.utils.extend.dp
import com.zalrorel.winkchat.utils.extend.isEmpty
import com.zalrorel.winkchat.utils.extend.setTheWidth
import kotlin.jvm.internal.Ref

internal class SendTextWatcher constructor(private val fragment: P2PChatFragment, private val oldLength: Ref.IntRef) : TextWatcher {


    override fun afterTextChanged(text: Editable) {

        // For example, with old length 0, typing or pasting "hi" gives length 2 and plays the show
        // animation; further typing keeps the old length above 0 and plays nothing.
        if (oldLength.element == 0 && text.toString().length > 0) {

            val animatorSet = AnimatorSet()
            if (fragment.isAlive()) {
                animatorSet.setDuration(200)
                animatorSet.play(ObjectAnimator().apply {
                    setTarget(fragment.requireView().findViewById<TextView>(R.id.sendBtn))
                    setPropertyName("alpha")
                    setFloatValues(0f, 1f)
                }).with(ValueAnimator().apply {
                    setIntValues(dp(24).toInt(), dp(50).toInt())
                    addUpdateListener { valueAnimator ->
                        if (fragment.isAlive()) {
                            // The cast holds because the values were set with setIntValues.
                            fragment.requireView().findViewById<TextView>(R.id.sendBtn).setTheWidth(valueAnimator.animatedValue as Int)
                        }
                    }
                }).with(ObjectAnimator().apply {
                    setTarget(fragment.requireView().findViewById<ImageView>(R.id.ivOther))
                    setPropertyName("alpha")
                    setFloatValues(1f, 0f)
                })
            }
            animatorSet.start()
        } else if (oldLength.element > 0 && text.toString().isEmpty()) {
            val animatorSet = AnimatorSet()
            if (fragment.isAlive()) {
                animatorSet.setDuration(200)
                animatorSet.play(ObjectAnimator().apply {
                    setTarget(fragment.requireView().findViewById<TextView>(R.id.sendBtn))
                    setPropertyName("alpha")
                    setFloatValues(1f, 0f)
                }).with(ValueAnimator().apply {
                    setIntValues(dp(50).toInt(), dp(24).toInt())
                    addUpdateListener { valueAnimator ->
                        if (fragment.isAlive()) {
                            fragment.requireView().findViewById<TextView>(R.id.sendBtn).setTheWidth(valueAnimator.animatedValue as Int)
                        }
                    }
                }).with(ObjectAnimator().apply {
                    setTarget(fragment.requireView().findViewById<ImageView>(R.id.ivOther))
                    setPropertyName("alpha")
                    setFloatValues(0f, 1f)
                })
            }
            animatorSet.start()
        }

        // The length is stored after every change, whether or not it animated, so the next call
        // compares against the latest length.
        oldLength.element = text.length

    }

    override fun beforeTextChanged(text: CharSequence, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(text: CharSequence, start: Int, before: Int, count: Int) {

    }
}
