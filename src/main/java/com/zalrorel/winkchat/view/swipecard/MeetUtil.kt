/*
 * Refreshes follow state for a list of users: it posts their ids as JSON, then copies each
 * returned follow_state onto the user with the same id and redraws the adapter.
 */
package com.zalrorel.winkchat.view.swipecard

import android.app.Activity
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.beans.User
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.model.http.startRequest
import com.zalrorel.winkchat.utils.extend.toJson

object MeetUtil {
    /**
     * 刷新follow_state
     */
    @JvmStatic
    fun monResume(activity: Activity?, list: List<User?>?, adapter: MeetAdapter) {
        // No request is made when the user is not logged in.
        if(UserManager.getInstance().isLogin == false) return
        // Null users send null ids, and the results are ignored once the activity is null or
        // finishing.
        startRequest(iPost.getFollowPeerState(list?.map { it?.id }.toJson())) { it ->
            if (activity != null && !activity.isFinishing) {
                it.forEach { follow ->
                    list?.find { it?.id == follow?.peer_userid }?.apply {
                        follow_state = follow?.follow_state
                    }
                }
                adapter.notifyDataSetChanged()
            }
        }
    }
}
