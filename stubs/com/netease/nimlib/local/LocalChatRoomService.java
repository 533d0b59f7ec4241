// Part of the in-process stand-in for the NetEase NIM SDK: ChatRoomService and ChatRoomServiceObserver over the
// rooms in LocalStore. The logged-in account enters a room with a room profile, sends to it while inside
// (each message is kept in the room's history with the sender's profile) and reads the history back.
// The app's server sends its room notifications into a room as custom messages (notify).
package com.netease.nimlib.local;

import android.net.Uri;

import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.ResponseCode;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.chatroom.ChatRoomService;
import com.netease.nimlib.sdk.chatroom.ChatRoomServiceObserver;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomKickOutEvent;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMemberUpdate;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessageExtension;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomNotificationAttachment;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomQueueChangeAttachment;
import com.netease.nimlib.sdk.chatroom.model.EnterChatRoomData;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.NotificationType;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Keeps every room, member profile and message in LocalStore's memory under store.lock and hands
 * back futures that are already finished. This differs from the NIM SDK, whose chat-room calls go
 * through NetEase's servers. Observers here hear only what deliver and close post within this
 * process.
 */
public final class LocalChatRoomService implements ChatRoomService, ChatRoomServiceObserver {
    private final LocalStore store = LocalStore.get();

    @Override
    public AbortableFuture<Void> enterChatRoom(EnterChatRoomData data) {
        if (data == null || data.getRoomId() == null) return LocalFuture.failed(ResponseCode.RES_EPARAM);
        synchronized (store.lock) {
            String me = store.account();
            if (store.status != StatusCode.LOGINED || me == null) return LocalFuture.failed(ResponseCode.RES_UNLOGIN);
            LocalChatRoom room = store.chatRooms.get(data.getRoomId());
            if (room == null) {
                room = new LocalChatRoom(data.getRoomId());
                store.chatRooms.put(room.roomId, room);
            }
            LocalChatRoom.Member member = new LocalChatRoom.Member();
            member.nick = data.getNick();
            member.avatar = data.getAvatar();
            member.extension = LocalChatRoom.copy(data.getExtension());
            room.members.put(me, member);
        }
        return LocalFuture.success(null);
    }

    @Override
    public void exitChatRoom(String roomId) {
        synchronized (store.lock) {
            LocalChatRoom room = roomId == null ? null : store.chatRooms.get(roomId);
            if (room != null) room.members.remove(store.account());
        }
    }

    @Override
    public InvocationFuture<Void> sendMessage(ChatRoomMessage message, boolean resend) {
        if (message == null || message.getSessionId() == null) return LocalFuture.failed(ResponseCode.RES_EPARAM);
        synchronized (store.lock) {
            String me = store.account();
            LocalChatRoom room = store.chatRooms.get(message.getSessionId());
            LocalChatRoom.Member member = room == null || me == null ? null : room.members.get(me);
            if (store.status != StatusCode.LOGINED || member == null) {
                message.setStatus(MsgStatusEnum.fail);
                return LocalFuture.failed(store.status != StatusCode.LOGINED ? ResponseCode.RES_UNLOGIN : ResponseCode.RES_ENONEXIST);
            }
            if (room.muted.contains(me)) {
                message.setStatus(MsgStatusEnum.fail);
                return LocalFuture.failed(ResponseCode.RES_CHATROOM_MUTED);
            }
            if (message.getAttachment() instanceof ImageAttachment) {
                ImageAttachment image = (ImageAttachment) message.getAttachment();
                if (image.getPath() == null || !new File(image.getPath()).exists()) {
                    message.setStatus(MsgStatusEnum.fail);
                    message.setAttachStatus(AttachStatusEnum.fail);
                    return LocalFuture.failed(ResponseCode.RES_ENONEXIST);
                }
                image.setUrl(Uri.fromFile(new File(image.getPath())).toString());
                message.setAttachStatus(AttachStatusEnum.transferred);
            }
            message.setFromAccount(me);
            if (message instanceof LocalChatRoomMessage) {
                LocalChatRoomMessage local = (LocalChatRoomMessage) message;
                if (!resend) local.time = System.currentTimeMillis();
                local.setFromNick(member.nick);
                local.extension = new ChatRoomMessageExtension(LocalChatRoom.copy(member.extension));
            }
            message.setStatus(MsgStatusEnum.success);
            for (int i = room.messages.size() - 1; i >= 0; i--) {
                if (room.messages.get(i).getUuid().equals(message.getUuid())) room.messages.remove(i);
            }
            room.messages.add(message);
        }
        return LocalFuture.success(null);
    }

    /** A custom message the app's server sends into a room (its attachment JSON): kept and delivered to the room's members. */
    public static void notify(String roomId, String attachJson) {
        LocalChatRoomMessage message = new LocalChatRoomMessage(roomId, MsgTypeEnum.custom);
        message.setFromAccount(null);
        message.setAttachment(send -> attachJson);
        deliver(roomId, message);
    }

    /** The IM's own notification of a member's role in a room (type: NotificationType's value), kept and delivered as notify does. */
    public static void notifyRole(String roomId, int type, String account, String nick, Map<String, Object> extension) {
        NotificationType kind = NotificationType.typeOfValue(type);
        ArrayList<String> targets = new ArrayList<>(Collections.singletonList(account));
        ArrayList<String> nicks = new ArrayList<>(Collections.singletonList(nick));
        LocalChatRoomMessage message = new LocalChatRoomMessage(roomId, MsgTypeEnum.notification);
        message.setFromAccount(null);
        message.setAttachment(kind == NotificationType.ChatRoomMemberMuteAdd || kind == NotificationType.ChatRoomMemberMuteRemove
                ? new ChatRoomQueueChangeAttachment(kind, targets, nicks, extension) : new ChatRoomNotificationAttachment(kind, targets, nicks, extension));
        deliver(roomId, message);
    }

    private static void deliver(String roomId, LocalChatRoomMessage message) {
        LocalStore store = LocalStore.get();
        message.setStatus(MsgStatusEnum.success);
        synchronized (store.lock) {
            LocalChatRoom room = store.chatRooms.get(roomId);
            if (room == null) return;
            room.messages.add(message);
            if (!room.members.containsKey(store.account())) return;
        }
        store.post(LocalStore.TOPIC_CHAT_ROOM_MESSAGE, Collections.singletonList(message));
    }

    /** The app's server mutes an account in a room (or lets it speak again). */
    public static void mute(String roomId, String account, boolean mute) {
        LocalStore store = LocalStore.get();
        synchronized (store.lock) {
            LocalChatRoom room = store.chatRooms.computeIfAbsent(roomId, LocalChatRoom::new);
            if (mute) room.muted.add(account);
            else room.muted.remove(account);
        }
    }

    /** The app's server closes a room: everyone is put out, this account told through the kick-out observers. */
    public static void close(String roomId) {
        LocalStore store = LocalStore.get();
        boolean wasIn;
        synchronized (store.lock) {
            LocalChatRoom room = store.chatRooms.remove(roomId);
            wasIn = room != null && room.members.containsKey(store.account());
        }
        if (wasIn) store.post(LocalStore.TOPIC_CHAT_ROOM_KICK_OUT, new ChatRoomKickOutEvent(roomId));
    }

    @Override
    public InvocationFuture<Void> updateMyRoomRole(String roomId, ChatRoomMemberUpdate update, boolean needNotify, Map<String, Object> notifyExtension) {
        if (roomId == null || update == null) return LocalFuture.failed(ResponseCode.RES_EPARAM);
        synchronized (store.lock) {
            LocalChatRoom room = store.chatRooms.get(roomId);
            LocalChatRoom.Member member = room == null ? null : room.members.get(store.account());
            if (member == null) return LocalFuture.failed(ResponseCode.RES_ENONEXIST);
            if (update.getNick() != null) member.nick = update.getNick();
            if (update.getAvatar() != null) member.avatar = update.getAvatar();
            if (update.getExtension() != null) member.extension = LocalChatRoom.copy(update.getExtension());
        }
        return LocalFuture.success(null);
    }

    /**
     * Up to limit messages of the given types sent at or before startTime (QUERY_OLD, latest first) or at or
     * after it (QUERY_NEW, earliest first).
     */
    @Override
    public InvocationFuture<List<ChatRoomMessage>> pullMessageHistoryExType(String roomId, long startTime, int limit, QueryDirectionEnum direction, MsgTypeEnum[] types) {
        List<ChatRoomMessage> result = new ArrayList<>();
        synchronized (store.lock) {
            LocalChatRoom room = roomId == null ? null : store.chatRooms.get(roomId);
            if (room == null) return LocalFuture.success(result);
            List<MsgTypeEnum> wanted = types == null ? null : Arrays.asList(types);
            boolean old = direction == QueryDirectionEnum.QUERY_OLD;
            for (ChatRoomMessage message : room.messages) {
                if (old ? message.getTime() > startTime : message.getTime() < startTime) continue;
                if (wanted != null && !wanted.contains(message.getMsgType())) continue;
                result.add(message);
            }
        }
        if (old(direction)) Collections.reverse(result);
        int count = Math.min(Math.max(limit, 0), result.size());
        return LocalFuture.success(new ArrayList<>(result.subList(0, count)));
    }

    private static boolean old(QueryDirectionEnum direction) {
        return direction == QueryDirectionEnum.QUERY_OLD;
    }

    @Override
    public void observeReceiveMessage(Observer<List<ChatRoomMessage>> observer, boolean register) {
        store.observe(LocalStore.TOPIC_CHAT_ROOM_MESSAGE, observer, register);
    }

    @Override
    public void observeKickOutEvent(Observer<ChatRoomKickOutEvent> observer, boolean register) {
        store.observe(LocalStore.TOPIC_CHAT_ROOM_KICK_OUT, observer, register);
    }
}
