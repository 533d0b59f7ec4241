/*
 * Drives the follow prompt's entrance animation. When it starts, the followMsg view becomes
 * visible. 5000 ms after it ends, the exit animation starts, unless the activity is finishing or
 * the exit is already running.
 */
package com.zalrorel.winkchat.view.audio.room

import android.animation.Animator
import android.animation.AnimatorSet
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout

import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.utils.HandlerPool

class FollowMsgAnimatorListener(private val activity: AudienceAudioRoomActivity, private val outAnim: AnimatorSet, activity1: AudienceAudioRoomActivity) : Animator.AnimatorListener {
    override fun onAnimationRepeat(animation: Animator) {
    }

    override fun onAnimationEnd(animation: Animator) {
        // The "followAnim" tag lets FollowMsgClickListener cancel this pending exit through
        // HandlerPool.remove.
        HandlerPool.postDelayed(5000, "followAnim") {
            if (!activity.isOnFinish) {
                if (!outAnim.isRunning) {
                    outAnim.start()
                }
            }
        }
    }

    override fun onAnimationCancel(animation: Animator) {
    }

    override fun onAnimationStart(animation: Animator) {
        var followMsg = activity.findViewById<ConstraintLayout>(R.id.followMsg)
        followMsg.visibility = View.VISIBLE
    }
}
