// Stand-in for the NetEase NIM SDK UserService: user profiles kept by the in-process IM client.
package com.netease.nimlib.sdk.uinfo;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.List;

public interface UserService {
    /** The stored profile, or null. */
    NimUserInfo getUserInfo(String account);

    /** The stored profiles of those accounts that have one. */
    InvocationFuture<List<NimUserInfo>> fetchUserInfo(List<String> accounts);
}
