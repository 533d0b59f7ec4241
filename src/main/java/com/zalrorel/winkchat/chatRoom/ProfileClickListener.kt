/*
 * Opens the clicked user's profile by passing user.id to the fragment's enterUserInfo, while the
 * base listener filters repeated clicks within the timeout.
 */
package com.zalrorel.winkchat.chatRoom

import android.view.View
import com.zalrorel.winkchat.model.beans.UserInfo
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException

/**
 *点击后进入用户资料页
 */
class ProfileClickListener(v: View, time: Int, timeout: Int, private val user: UserInfo, private val coroutine: RankRefreshState) :
    OnPreventRepeatedClickListener(timeout){
    override fun onPreventClick(v: View?) {
        // A null view is only reported, and the profile still opens.
        v?:uploadNullPointerException()
        coroutine.fragment.enterUserInfo(user.id)
    }
}
