/*
 * Updates the chat's friend state from a follow-state reply, but only while the fragment is alive.
 * If the first entry has follow_state 1 or 2, isFriend becomes true; any other value makes it
 * false. An empty list leaves it unchanged, and the views are refreshed either way.
 */
package com.zalrorel.winkchat.view.msg

import com.zalrorel.winkchat.model.beans.FollowStateBean
import com.zalrorel.winkchat.model.http.INetObserver
import com.zalrorel.winkchat.model.http.NetResult
import com.zalrorel.winkchat.utils.extend.nullSize

class FollowStateObserver(private val observable: INetObserver, observer: INetObserver, private val fragment: P2PChatFragment) : NetResult<List<FollowStateBean?>>(observer) {
    override fun onSuccess(result: List<FollowStateBean?>) {
        fragment.takeIf { it.isAlive() }?.run {
            if (result.nullSize() != 0) {
                isFriend = (if (result[0]?.follow_state == 1 || result[0]?.follow_state == 2) {
                    true
                } else {
                    false
                })
            }
            showOrHideView()
        }
    }
}
