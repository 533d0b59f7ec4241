/*
 * Follow-button listener: when a click passes OnPreventRepeatedClickListener and judgeLogin
 * returns true, it asks FollowUtil to follow curAccount and handles the returned state in a
 * callback.
 */
package com.zalrorel.winkchat.view.user

import android.view.View
import android.widget.LinearLayout
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.bus.RxBus2
import com.zalrorel.winkchat.bus.busBeans.AttentionChangedEvent
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.follow.FollowUtil

internal class UserInfoFollowClickListener(var v: View, var time: Int, timer: Int, var activity: UserInfoActivity)
    : OnPreventRepeatedClickListener(timer) {
    override fun onPreventClick(v: View?) {
        if (v == null) {uploadNullPointerException()}
        if (this@UserInfoFollowClickListener.activity.judgeLogin()) {
            // curAccount is asserted non-null, so this throws if the activity holds no account.
            FollowUtil.follow(this@UserInfoFollowClickListener.activity, this@UserInfoFollowClickListener.activity.curAccount!!) {
                state ->
                run {
                    // On a follow state the button is hidden and the cached userInfo gets
                    // follow_state 1, matching what getUserInfoData checks. The
                    // AttentionChangedEvent is posted whatever state comes back.
                    if (FollowUtil.isFollow(state)) {
                        this@UserInfoFollowClickListener.activity.findViewById<LinearLayout>(R.id.llAttention).visibility = View.GONE
                        this@UserInfoFollowClickListener.activity.userInfo?.follow_state = 1
                    }
                    RxBus2.getInstance().post(AttentionChangedEvent())
                }
            }
        }
    }
}
