// Stand-in for the NetEase NIM SDK SystemMessageObserver: observers of the unread system-notice count.
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.Observer;

public interface SystemMessageObserver {
    void observeUnreadCountChange(Observer<Integer> observer, boolean register);
}
