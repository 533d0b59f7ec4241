// Stand-in for the NetEase NIM SDK CustomMessageConfig: per-message switches; the in-process IM client reads
// enableUnreadCount (whether a received message counts as unread) and enableHistory (whether it is kept).
package com.netease.nimlib.sdk.msg.model;

import java.io.Serializable;

public class CustomMessageConfig implements Serializable {
    public boolean enableHistory = true;
    public boolean enableRoaming = true;
    public boolean enableSelfSync = true;
    public boolean enablePush = true;
    public boolean enablePushNick = true;
    public boolean enableUnreadCount = true;
    public boolean enableRoute = true;
    public boolean enablePersist = true;
}
