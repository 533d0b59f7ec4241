// Stand-in for the NetEase NIM SDK NotificationFoldStyle (how status-bar notifications are grouped).
package com.netease.nimlib.sdk;

public enum NotificationFoldStyle {
    ALL,
    EXPAND
}
