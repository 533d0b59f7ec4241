// Stand-in for the NetEase NIM SDK NIMClient: entry point of a small in-process IM client. There is no server:
// the services (com.netease.nimlib.local) keep messages, sessions, users, friends, teams, chat rooms and events
// in memory in LocalStore and call observers and callbacks on the main thread.
package com.netease.nimlib.sdk;

import android.content.Context;

import com.netease.nimlib.local.LocalAuthService;
import com.netease.nimlib.local.LocalChatRoomService;
import com.netease.nimlib.local.LocalEventSubscribeService;
import com.netease.nimlib.local.LocalFriendService;
import com.netease.nimlib.local.LocalFuture;
import com.netease.nimlib.local.LocalMixPushService;
import com.netease.nimlib.local.LocalMsgService;
import com.netease.nimlib.local.LocalStore;
import com.netease.nimlib.local.LocalSystemMessageService;
import com.netease.nimlib.local.LocalTeamService;
import com.netease.nimlib.local.LocalUserService;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.chatroom.ChatRoomService;
import com.netease.nimlib.sdk.chatroom.ChatRoomServiceObserver;
import com.netease.nimlib.sdk.event.EventSubscribeService;
import com.netease.nimlib.sdk.event.EventSubscribeServiceObserver;
import com.netease.nimlib.sdk.friend.FriendService;
import com.netease.nimlib.sdk.mixpush.MixPushService;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.SystemMessageObserver;
import com.netease.nimlib.sdk.msg.SystemMessageService;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.TeamServiceObserver;
import com.netease.nimlib.sdk.uinfo.UserService;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public final class NIMClient {
    private static final Map<Class<?>, Object> services = new HashMap<>();

    static {
        LocalMsgService msg = new LocalMsgService();
        services.put(MsgService.class, msg);
        services.put(MsgServiceObserve.class, msg);
        LocalAuthService auth = new LocalAuthService();
        services.put(AuthService.class, auth);
        services.put(AuthServiceObserver.class, auth);
        services.put(UserService.class, new LocalUserService());
        services.put(FriendService.class, new LocalFriendService());
        LocalTeamService team = new LocalTeamService();
        services.put(TeamService.class, team);
        services.put(TeamServiceObserver.class, team);
        LocalChatRoomService chatRoom = new LocalChatRoomService();
        services.put(ChatRoomService.class, chatRoom);
        services.put(ChatRoomServiceObserver.class, chatRoom);
        LocalEventSubscribeService event = new LocalEventSubscribeService();
        services.put(EventSubscribeService.class, event);
        services.put(EventSubscribeServiceObserver.class, event);
        LocalSystemMessageService system = new LocalSystemMessageService();
        services.put(SystemMessageService.class, system);
        services.put(SystemMessageObserver.class, system);
        services.put(MixPushService.class, new LocalMixPushService());
    }

    private NIMClient() {
    }

    /** Keeps the context and options; with login info, logs that account in at once. */
    public static void init(Context context, LoginInfo info, SDKOptions options) {
        LocalStore.get().init(context, options);
        if (info != null) getService(AuthService.class).login(info);
    }

    public static <T> T getService(Class<T> clazz) {
        Object service = services.get(clazz);
        if (service == null) throw new IllegalArgumentException("no such IM service: " + clazz.getName());
        return clazz.cast(service);
    }

    /** The result of the request, waited for on the calling thread. */
    public static <T> RequestResult<T> syncRequest(InvocationFuture<T> future) {
        return ((LocalFuture<T>) future).toResult();
    }

    public static StatusCode getStatus() {
        return LocalStore.get().status();
    }

    public static void toggleNotification(boolean on) {
        LocalStore.get().toggleNotification(on);
    }

    /** SDKOptions.sdkStorageRootPath, else "nim" in the app's files; null before init. */
    public static String getSdkStorageDirPath() {
        return LocalStore.get().storageDirPath();
    }
}
