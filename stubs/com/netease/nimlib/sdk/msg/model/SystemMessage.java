// Stand-in for the NetEase NIM SDK SystemMessage: a system notice (such as a friend request) kept by the
// in-process IM client and removed with SystemMessageService.deleteSystemMessage.
package com.netease.nimlib.sdk.msg.model;

import java.io.Serializable;

public class SystemMessage implements Serializable {
    private final long messageId;
    private final String fromAccount;
    private final String content;
    private final long time;

    public SystemMessage(long messageId, String fromAccount, String content, long time) {
        this.messageId = messageId;
        this.fromAccount = fromAccount;
        this.content = content;
        this.time = time;
    }

    public long getMessageId() {
        return messageId;
    }

    public String getFromAccount() {
        return fromAccount;
    }

    public String getContent() {
        return content;
    }

    public long getTime() {
        return time;
    }
}
