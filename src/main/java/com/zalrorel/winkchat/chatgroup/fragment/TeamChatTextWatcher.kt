/*
 * Animates the send button in and out as the chat input goes from empty to non-empty and back. The
 * shared oldLength reference holds the length seen on the previous call, so only the transitions
 * from zero to non-zero and from non-zero to zero start an animation, and edits that keep the text
 * non-empty do nothing. Each transition runs a 200 ms AnimatorSet that fades the send button,
 * resizes its width between 24 dp and 50 dp, and fades the ivOther icon the opposite way.
 */
package com.zalrorel.winkchat.chatgroup.fragment

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.text.Editable
import android.text.TextWatcher
import android.widget.ImageView
import android.widget.TextView

import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.utils.AnimatorUtil
import com.zalrorel.winkchat.utils.extend.dp
import com.zalrorel.winkchat.utils.extend.isEmpty
import com.zalrorel.winkchat.utils.extend.theWidth

import kotlin.jvm.internal.Ref

class TeamChatTextWatcher(
    private val fragment: TeamChatFragment,
    private val oldLength: Ref.IntRef
) : TextWatcher {
    override fun afterTextChanged(editable: Editable?) {
        // Example: oldLength is 0 and the user types "a", giving length 1, so the send button
        // fades in and widens from 24 dp to 50 dp while ivOther fades out.
        if (oldLength.element == 0 && editable.toString().length > 0) {
            AnimatorUtil.run {
                AnimatorSet()
            }.apply {
                // When the fragment is not alive, no animators are added and the empty set is
                // still started.
                if (fragment.isAlive()) {
                    duration = 200L
                    play(ObjectAnimator().apply {
                        target = fragment.requireView().findViewById<TextView>(R.id.sendBtn)
                        propertyName = "alpha"
                        setFloatValues(0f, 1f)
                    }).with(ValueAnimator().apply {
                        setIntValues(24.dp().toInt(), 50.dp().toInt())
                        addUpdateListener {
                            if (fragment.isAlive()) {
                                // The width listener re-checks liveness on every frame, since the
                                // fragment can go away during the 200 ms.
                                fragment.requireView().findViewById<TextView>(R.id.sendBtn).theWidth =
                                    it.animatedValue as Int
                            }
                        }
                    }).with(ObjectAnimator().apply {
                        target = fragment.requireView().findViewById<ImageView>(R.id.ivOther)
                        propertyName = "alpha"
                        setFloatValues(1f, 0f)
                    })
                }
            }.start()
        } else if (oldLength.element > 0 && editable.toString().isEmpty()) {
            AnimatorUtil.run {
                AnimatorSet()
            }.apply {
                if (fragment.isAlive()) {
                    duration = 200L
                    play(ObjectAnimator().apply {
                        target = fragment.requireView().findViewById<TextView>(R.id.sendBtn)
                        propertyName = "alpha"
                        setFloatValues(1f, 0f)
                    }).with(ValueAnimator().apply {
                        setIntValues(50.dp().toInt(), 24.dp().toInt())
                        addUpdateListener {
                            if (fragment.isAlive()) {
                                fragment.requireView().findViewById<TextView>(R.id.sendBtn).theWidth =
                                    it.animatedValue as Int
                            }
                        }
                    })
                        .with(ObjectAnimator().apply {
                            target = fragment.requireView().findViewById<ImageView>(R.id.ivOther)
                            propertyName = "alpha"
                            setFloatValues(0f, 1f)
                        })
                }
            }.start()
        }
        // This is recorded after the comparisons so that the next call compares against this
        // length; a null editable counts as 0.
        oldLength.element = editable?.length ?: 0
    }

    override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) = Unit

    override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) = Unit
}
