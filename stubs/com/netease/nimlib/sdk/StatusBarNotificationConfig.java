// Stand-in for the NetEase NIM SDK StatusBarNotificationConfig: notification settings handed to NIMClient.init.
// The in-process client keeps them; it posts no notifications itself.
package com.netease.nimlib.sdk;

import android.app.Activity;

public class StatusBarNotificationConfig {
    public Class<? extends Activity> notificationEntrance;
    public int ledARGB = -1;
    public int ledOnMs = -1;
    public int ledOffMs = -1;
    public boolean ring = true;
    public boolean vibrate = true;
    public String notificationSound;
    public NotificationFoldStyle notificationFoldStyle = NotificationFoldStyle.ALL;
    public boolean downTimeToggle;
}
