// Stand-in for the NetEase NIM SDK ChatRoomMessage: a message of a chat room (session type ChatRoom, session id
// the room id), with its sender's room profile.
package com.netease.nimlib.sdk.chatroom.model;

import com.netease.nimlib.sdk.msg.model.IMMessage;

public interface ChatRoomMessage extends IMMessage {
    ChatRoomMessageExtension getChatRoomMessageExtension();
}
