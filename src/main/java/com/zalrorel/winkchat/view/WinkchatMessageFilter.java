/*
 * Drops audio/video call records whose state is not Success, and turns team notification messages
 * into TeamNotification events on RxBus2 keyed by session id; both kinds are reported as ignored,
 * and every other message passes.
 */
package com.zalrorel.winkchat.view;

import com.zalrorel.winkchat.bus.RxBus2;
import com.zalrorel.winkchat.bus.busBeans.TeamNotification;
import com.netease.nimlib.sdk.avchat.constant.AVChatRecordState;
import com.netease.nimlib.sdk.avchat.model.AVChatAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.team.model.IMMessageFilter;

/**
 * 过滤未成功的音视频通话消息, 并将群通知转发到 RxBus2
 */

public class WinkchatMessageFilter implements IMMessageFilter {

    @Override
    public boolean shouldIgnore(IMMessage msg) {
        // Any call state other than Success hides the message.
        if (msg.getAttachment() != null && msg.getAttachment() instanceof AVChatAttachment) {
            AVChatAttachment avChatAttachment = (AVChatAttachment) msg.getAttachment();
            if (avChatAttachment.getState() != AVChatRecordState.Success) {
                return true;
            }
        }
        if (msg.getMsgType() == MsgTypeEnum.notification && msg.getSessionType() == SessionTypeEnum.Team) {
            // The message is ignored once posted, so team notifications reach listeners only
            // through the bus.
            RxBus2.getInstance().post(new TeamNotification(msg.getSessionId(), msg));
            return true;
        }
        return false;
    }
}
