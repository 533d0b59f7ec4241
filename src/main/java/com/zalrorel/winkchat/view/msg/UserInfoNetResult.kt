/*
 * Network result handler for a UserInfo request: while the fragment is alive, it stores the
 * session id paired with the small photo URL (null when there is no photo) on the adapter and
 * redraws every row.
 */
package com.zalrorel.winkchat.view.msg

import com.zalrorel.winkchat.model.beans.UserInfo
import com.zalrorel.winkchat.model.http.INetObserver
import com.zalrorel.winkchat.model.http.NetResult

class UserInfoNetResult(
    val observable: INetObserver,
    observer: INetObserver,
    val fragment: P2PChatFragment
) : NetResult<UserInfo>(observer) {
    override fun onSuccess(result: UserInfo) {
        if (fragment.isAlive()) {
            fragment.adapter.otherUserIdAndPhotoUrl = fragment.sessionId to result.photo?.small_url
            fragment.adapter.notifyDataSetChanged()
        }
    }
}
