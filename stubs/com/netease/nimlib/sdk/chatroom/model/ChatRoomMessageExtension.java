// Stand-in for the NetEase NIM SDK ChatRoomMessageExtension: the sender's chat-room extension as it was when the
// message was sent.
package com.netease.nimlib.sdk.chatroom.model;

import java.io.Serializable;
import java.util.Map;

public class ChatRoomMessageExtension implements Serializable {
    private final Map<String, Object> senderExtension;

    public ChatRoomMessageExtension(Map<String, Object> senderExtension) {
        this.senderExtension = senderExtension;
    }

    public Map<String, Object> getSenderExtension() {
        return senderExtension;
    }
}
