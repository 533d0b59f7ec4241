/*
 * Opens the UserInfoActivity of the session account from the chat screen. When judgeSessionName()
 * returns true or IS_CS is set, the click does nothing.
 */
package com.zalrorel.winkchat.view.msg

import android.view.View
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.user.UserInfoActivity

/**
 * 聊天页面打开用户资料事件
 */
class UserInfoClickListener(v: View,private val time: Int,private val delay: Int, val fragment: P2PChatFragment): OnPreventRepeatedClickListener(delay) {
    override fun onPreventClick(v: View?) {
        v ?: uploadNullPointerException()
        if (fragment.judgeSessionName() || fragment.IS_CS) {
            return
        }
        // requireActivity throws IllegalStateException if the fragment is detached, while the two
        // calls below are skipped when activity is null.
        val intent = UserInfoActivity.Builder().setFromChat().setAccount(fragment.sessionId).build(fragment.requireActivity());
        fragment.activity?.startActivity(intent)
        fragment.activity?.overridePendingTransition(R.anim.activity_of_left, R.anim.activity_0__100)
    }
}
