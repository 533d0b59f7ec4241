// Stand-in for the NetEase NIM SDK SystemMessageService: the system notices kept by the in-process IM client.
package com.netease.nimlib.sdk.msg;

public interface SystemMessageService {
    void deleteSystemMessage(long messageId);
}
