/*
 * Wraps an IM message as a list item whose view type comes from the message's type, direction and
 * attachment class. Assigning imMsg also fills in the sender's account, avatar, name and
 * timestamp. itemType reads imMsg on every call, so the cached fields match it only when imMsg is
 * set through the setter.
 */
package com.zalrorel.winkchat.chatgroup.beans

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.zalrorel.winkchat.model.extension.GiftPresenterAttachment
import com.zalrorel.winkchat.model.extension.TeamInviteFriendAttachment
import com.zalrorel.winkchat.model.extension.TeamNotificationAttachment
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum
import com.netease.nimlib.sdk.msg.model.IMMessage
import com.netease.nimlib.sdk.uinfo.UserService
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo

class TeamMsgItem : MultiItemEntity {
    var imMsg: IMMessage? = null
        set(imMsg) {
            // A null assignment throws here, before any field changes.
            field = imMsg!!
            userId = imMsg.fromAccount
            val userInfo: NimUserInfo? = userService.getUserInfo(userId)
            // When no user info is returned, avatar and name keep their earlier values, possibly
            // from a previous message.
            if (userInfo != null) {
                avatar = userInfo.avatar
                name = userInfo.name
            }
            time = imMsg.time
        }
    var userId: String? = null

    var time: Long = 0
    var avatar: String? = null
    var name: String? = null

    /**
     * Branches are checked in order. A custom message whose attachment matches none of the three
     * classes gives 999, while no message at all gives 1000. For example, an outgoing image gives
     * 10061.
     */
    override val itemType: Int
        get() = if (imMsg?.msgType == MsgTypeEnum.text) {
            // sent / received team text message
            if (imMsg!!.direct == MsgDirectionEnum.Out) 10031 else 10032
        } else if (imMsg?.msgType == MsgTypeEnum.image) {
            // sent / received team image message
            if (imMsg!!.direct == MsgDirectionEnum.Out) {
                10061
            } else {
                10062
            }
        } else if (imMsg?.msgType == MsgTypeEnum.custom && imMsg?.attachment is TeamInviteFriendAttachment) {
            // team friend invite message
            1002
        } else if (imMsg?.msgType == MsgTypeEnum.custom && imMsg?.attachment is GiftPresenterAttachment) {
            // sent / received team gift message
            if (imMsg!!.direct == MsgDirectionEnum.Out) {
                10071
            } else {
                10072
            }
        } else if (imMsg?.msgType == MsgTypeEnum.custom && imMsg?.attachment as? TeamNotificationAttachment != null) {
            // team notification message
            1001
        } else if (imMsg != null) {
            // unknown team message
            999
        } else {
            // no message set
            1000
        }

    companion object {
        /**
         * Shared by all instances and fetched once, when the companion object is first used.
         */
        private val userService = NIMClient.getService(UserService::class.java)
    }
}
