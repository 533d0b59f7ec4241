// Part of the in-process stand-in for the NetEase NIM SDK: FriendService over LocalStore. A direct add makes a
// friend on both sides at once; a request becomes a system notice of the other account and waits for its
// answer (given with ackAddFriendRequest once that account is the one logged in here).
package com.netease.nimlib.local;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.ResponseCode;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.friend.FriendService;
import com.netease.nimlib.sdk.friend.constant.VerifyType;
import com.netease.nimlib.sdk.friend.model.AddFriendData;
import com.netease.nimlib.sdk.msg.model.SystemMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * Changes both accounts' data in LocalStore directly, unlike the NIM SDK, which sends friend
 * requests through its server. The other account sees a request only when it logs in within this
 * same process.
 */
public final class LocalFriendService implements FriendService {
    private final LocalStore store = LocalStore.get();

    @Override
    public InvocationFuture<Void> addFriend(AddFriendData data) {
        if (data == null || data.getAccount() == null) return LocalFuture.failed(ResponseCode.RES_EPARAM);
        synchronized (store.lock) {
            String me = store.account();
            if (store.status != StatusCode.LOGINED || me == null) return LocalFuture.failed(ResponseCode.RES_UNLOGIN);
            if (me.equals(data.getAccount())) return LocalFuture.failed(ResponseCode.RES_EPARAM);
            LocalStore.AccountData mine = store.current();
            LocalStore.AccountData theirs = store.dataOf(data.getAccount());
            if (theirs.blackList.contains(me)) return LocalFuture.failed(ResponseCode.RES_FORBIDDEN);
            if (data.getVerifyType() == VerifyType.DIRECT_ADD) {
                mine.friends.add(data.getAccount());
                theirs.friends.add(me);
            } else {
                mine.sentFriendRequests.add(data.getAccount());
                theirs.receivedFriendRequests.add(me);
                theirs.systemMessages.add(new SystemMessage(theirs.nextSystemMessageId++, me, data.getMsg(), System.currentTimeMillis()));
                theirs.systemUnread++;
            }
        }
        return LocalFuture.success(null);
    }

    @Override
    public InvocationFuture<Void> ackAddFriendRequest(String account, boolean agree) {
        synchronized (store.lock) {
            if (store.status != StatusCode.LOGINED) return LocalFuture.failed(ResponseCode.RES_UNLOGIN);
            LocalStore.AccountData mine = store.current();
            if (account == null || !mine.receivedFriendRequests.remove(account)) {
                return LocalFuture.failed(ResponseCode.RES_ENONEXIST);
            }
            LocalStore.AccountData theirs = store.dataOf(account);
            theirs.sentFriendRequests.remove(store.account());
            if (agree) {
                mine.friends.add(account);
                theirs.friends.add(store.account());
            }
        }
        return LocalFuture.success(null);
    }

    @Override
    public List<String> getFriendAccounts() {
        synchronized (store.lock) {
            return new ArrayList<>(store.current().friends);
        }
    }

    @Override
    public List<String> getBlackList() {
        synchronized (store.lock) {
            return new ArrayList<>(store.current().blackList);
        }
    }

    @Override
    public boolean isInBlackList(String account) {
        synchronized (store.lock) {
            return account != null && store.current().blackList.contains(account);
        }
    }

    @Override
    public InvocationFuture<Void> removeFromBlackList(String account) {
        synchronized (store.lock) {
            if (store.status != StatusCode.LOGINED) return LocalFuture.failed(ResponseCode.RES_UNLOGIN);
            store.current().blackList.remove(account);
        }
        return LocalFuture.success(null);
    }
}
