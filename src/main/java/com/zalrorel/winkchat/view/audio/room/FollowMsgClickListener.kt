/*
 * On a click, follows the given user. When the reply's state counts as followed, it starts the
 * follow prompt's exit animation at once instead of waiting.
 */
package com.zalrorel.winkchat.view.audio.room

import android.animation.AnimatorSet
import android.view.View

import com.zalrorel.winkchat.model.beans.UserInfo
import com.zalrorel.winkchat.utils.HandlerPool
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.follow.FollowUtil

class FollowMsgClickListener(v: View, time: Int, interval: Int, private val activity: AudienceAudioRoomActivity, private val userInfo: UserInfo, private val outAnim: AnimatorSet) : OnPreventRepeatedClickListener(interval) {
    override fun onPreventClick(v: View?) {
        v ?: uploadNullPointerException()
        FollowUtil.follow(activity, userInfo.id) {
            if (!activity.isOnFinish) {
                if (FollowUtil.isFollow(it!!) && !outAnim.isRunning) {
                    // Drops the delayed exit that FollowMsgAnimatorListener queued under
                    // "followAnim", so that exit cannot start the animation a second time.
                    HandlerPool.remove("followAnim")
                    outAnim.start()
                }
            }
        }
    }
}
