// Part of the in-process stand-in for the NetEase NIM SDK: AuthService and AuthServiceObserver over LocalStore.
// There is no server to check the token: a login with an account and a token makes that account the online
// one (its own sessions, friends and teams); logout takes it offline. Status observers see each change, and
// the unread count of its system notices is announced at login.
package com.netease.nimlib.local;

import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.ResponseCode;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.auth.LoginInfo;

public final class LocalAuthService implements AuthService, AuthServiceObserver {
    private final LocalStore store = LocalStore.get();

    @Override
    public AbortableFuture<LoginInfo> login(LoginInfo info) {
        if (info == null || isEmpty(info.getAccount()) || isEmpty(info.getToken())) {
            return LocalFuture.failed(ResponseCode.RES_EUNAUTHORIZED);
        }
        synchronized (store.lock) {
            store.setAccount(info.getAccount());
            store.user(info.getAccount(), true);
            store.status = StatusCode.LOGINING;
        }
        store.post(LocalStore.TOPIC_ONLINE_STATUS, StatusCode.LOGINING);
        int systemUnread;
        synchronized (store.lock) {
            store.status = StatusCode.LOGINED;
            systemUnread = store.current().systemUnread;
        }
        store.post(LocalStore.TOPIC_ONLINE_STATUS, StatusCode.LOGINED);
        store.post(LocalStore.TOPIC_SYSTEM_UNREAD, systemUnread);
        return LocalFuture.success(info);
    }

    /** Leaves every chat room and goes offline. */
    @Override
    public void logout() {
        synchronized (store.lock) {
            if (store.status == StatusCode.UNLOGIN && store.account() == null) return;
            for (LocalChatRoom room : store.chatRooms.values()) {
                room.members.remove(store.account());
            }
            store.setAccount(null);
            store.status = StatusCode.UNLOGIN;
        }
        store.post(LocalStore.TOPIC_ONLINE_STATUS, StatusCode.UNLOGIN);
    }

    @Override
    public void observeOnlineStatus(Observer<StatusCode> observer, boolean register) {
        store.observe(LocalStore.TOPIC_ONLINE_STATUS, observer, register);
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
