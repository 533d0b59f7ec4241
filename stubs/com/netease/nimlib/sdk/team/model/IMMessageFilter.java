// Stand-in for the NetEase NIM SDK IMMessageFilter: asked about each message that arrives in the in-process IM
// client; a message it ignores is neither stored nor counted as unread.
package com.netease.nimlib.sdk.team.model;

import com.netease.nimlib.sdk.msg.model.IMMessage;

public interface IMMessageFilter {
    boolean shouldIgnore(IMMessage message);
}
