/*
 * Handles the network reply for a user's profile in the audience audio room. On success it builds
 * a RoomUserInfoDialog, stores it on the activity, shows it and sets the activity as its callback.
 * On success or error it resets activity.flag to false.
 */
package com.zalrorel.winkchat.view.audio.room

import com.zalrorel.winkchat.model.beans.UserInfo
import com.zalrorel.winkchat.model.http.INetObserver
import com.zalrorel.winkchat.model.http.NetResult
import com.zalrorel.winkchat.view.audio.room.dialog.RoomUserInfoDialog
import com.zalrorel.winkchat.view.audio.room.model.LinkState
import com.zalrorel.winkchat.view.follow.FollowUtil

import kotlin.jvm.internal.Ref

class AvatarUserInfoResult(
    private val activity: AudienceAudioRoomActivity,
    private val menuList: List<String>,
    private val linkState: Ref.ObjectRef<LinkState>,
    INetObserver: INetObserver
) : NetResult<UserInfo>(INetObserver) {
    override fun onSuccess(result: UserInfo) {
        activity.flag = false
        val follow = FollowUtil.isFollow(result.follow_state)
        // The link state is read from the shared Ref when the reply arrives, so any change to
        // linkState.element made after the request is reflected here.
        activity.roomUserInfoDialog = RoomUserInfoDialog(
            activity,
            activity.roomId,
            result,
            follow,
            menuList,
            linkState.element,
            activity.userStyle
        )
        activity.roomUserInfoDialog!!.show()
        activity.roomUserInfoDialog!!.setCallback(activity)
    }

    override fun onError(code: Int, t: Throwable): Boolean {
        super.onError(code, t)
        activity.flag = false
        return false
    }
}
