// Part of the in-process stand-in for the NetEase NIM SDK: SystemMessageService and SystemMessageObserver over
// the system notices (friend requests) of the logged-in account in LocalStore.
package com.netease.nimlib.local;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.SystemMessageObserver;
import com.netease.nimlib.sdk.msg.SystemMessageService;
import com.netease.nimlib.sdk.msg.model.SystemMessage;

import java.util.Iterator;

public final class LocalSystemMessageService implements SystemMessageService, SystemMessageObserver {
    private final LocalStore store = LocalStore.get();

    @Override
    public void deleteSystemMessage(long messageId) {
        int unread;
        synchronized (store.lock) {
            LocalStore.AccountData data = store.current();
            boolean removed = false;
            for (Iterator<SystemMessage> it = data.systemMessages.iterator(); it.hasNext(); ) {
                if (it.next().getMessageId() == messageId) {
                    it.remove();
                    removed = true;
                }
            }
            if (!removed) return;
            data.systemUnread = Math.min(data.systemUnread, data.systemMessages.size());
            unread = data.systemUnread;
        }
        store.post(LocalStore.TOPIC_SYSTEM_UNREAD, unread);
    }

    @Override
    public void observeUnreadCountChange(Observer<Integer> observer, boolean register) {
        store.observe(LocalStore.TOPIC_SYSTEM_UNREAD, observer, register);
    }
}
