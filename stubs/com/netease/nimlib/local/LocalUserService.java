// Part of the in-process stand-in for the NetEase NIM SDK: UserService over the profiles in LocalStore.
package com.netease.nimlib.local;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.ResponseCode;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.ArrayList;
import java.util.List;

public final class LocalUserService implements UserService {
    private final LocalStore store = LocalStore.get();

    @Override
    public NimUserInfo getUserInfo(String account) {
        if (account == null) return null;
        synchronized (store.lock) {
            return store.user(account, false);
        }
    }

    @Override
    public InvocationFuture<List<NimUserInfo>> fetchUserInfo(List<String> accounts) {
        if (accounts == null) return LocalFuture.failed(ResponseCode.RES_EPARAM);
        List<NimUserInfo> result = new ArrayList<>();
        synchronized (store.lock) {
            for (String account : accounts) {
                // Unlike the SDK, which fetches these profiles from its server, this stub returns
                // only what store.user gives, skipping null accounts and accounts it returns null
                // for.
                LocalUserInfo user = account == null ? null : store.user(account, false);
                if (user != null) result.add(user);
            }
        }
        return LocalFuture.success(result);
    }
}
