// Part of the in-process stand-in for the NetEase NIM SDK: a chat room kept by LocalStore: who is in it with
// which room profile, and the messages sent to it (oldest first).
package com.netease.nimlib.local;

import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class LocalChatRoom {
    static final class Member {
        String nick;
        String avatar;
        Map<String, Object> extension;
    }

    final String roomId;
    final Map<String, Member> members = new LinkedHashMap<>();
    final List<ChatRoomMessage> messages = new ArrayList<>();
    /** Accounts the app's server muted here: their messages are refused. */
    final Set<String> muted = new HashSet<>();

    LocalChatRoom(String roomId) {
        this.roomId = roomId;
    }

    static Map<String, Object> copy(Map<String, Object> map) {
        return map == null ? null : new HashMap<>(map);
    }
}
