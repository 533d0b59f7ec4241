/*
 * Opens the profile of the RankTwo user on a tap, through the fragment's enterUserInfo.
 */
package com.zalrorel.winkchat.chatRoom

import android.view.View

import com.zalrorel.winkchat.model.beans.UserInfo
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException

class RankTwoUserClickListener (private val v: View, private val time: Int, interval: Int, val user: UserInfo, val refresh: RankRefreshState) : OnPreventRepeatedClickListener(interval) {

    override fun onPreventClick(view: View?) {
        // A null view is reported, but the profile still opens, because only user.id is used.
        if(view == null) {
            uploadNullPointerException()
        }
        refresh.fragment.enterUserInfo(user.id)
    }
}
