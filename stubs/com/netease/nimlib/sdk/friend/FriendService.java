// Stand-in for the NetEase NIM SDK FriendService: friends, friend requests and the black list of the logged-in
// account, kept by the in-process IM client.
package com.netease.nimlib.sdk.friend;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.friend.model.AddFriendData;

import java.util.List;

public interface FriendService {
    InvocationFuture<Void> addFriend(AddFriendData data);

    InvocationFuture<Void> ackAddFriendRequest(String account, boolean agree);

    List<String> getFriendAccounts();

    List<String> getBlackList();

    boolean isInBlackList(String account);

    InvocationFuture<Void> removeFromBlackList(String account);
}
