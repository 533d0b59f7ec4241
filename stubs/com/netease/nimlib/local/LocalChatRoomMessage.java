// Part of the in-process stand-in for the NetEase NIM SDK: a chat-room message; when sent it takes the
// sender's room profile (nick, avatar, extension) as its ChatRoomMessageExtension.
package com.netease.nimlib.local;

import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessageExtension;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

public class LocalChatRoomMessage extends LocalMessage implements ChatRoomMessage {
    ChatRoomMessageExtension extension;

    public LocalChatRoomMessage(String roomId, MsgTypeEnum msgType) {
        super(roomId, SessionTypeEnum.ChatRoom, msgType);
    }

    @Override
    public ChatRoomMessageExtension getChatRoomMessageExtension() {
        return extension;
    }
}
