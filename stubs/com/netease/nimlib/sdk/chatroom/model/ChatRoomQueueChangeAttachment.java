// Stand-in for the NetEase NIM SDK ChatRoomQueueChangeAttachment: a chat-room notification attachment the app
// reads for member mute changes (same fields as ChatRoomNotificationAttachment).
package com.netease.nimlib.sdk.chatroom.model;

import com.netease.nimlib.sdk.msg.constant.NotificationType;

import java.util.ArrayList;
import java.util.Map;

public class ChatRoomQueueChangeAttachment extends ChatRoomNotificationAttachment {
    public ChatRoomQueueChangeAttachment(NotificationType type, ArrayList<String> targets, ArrayList<String> targetNicks, Map<String, Object> extension) {
        super(type, targets, targetNicks, extension);
    }
}
