/*
 * Stand-in for the TalkingData analytics SDK (com.tendcloud.tenddata), which is not served. It collects and sends
 * nothing; with LOG_ON it writes the calls to the log.
 */
package com.tendcloud.tenddata;

import android.content.Context;
import android.util.Log;

public class TCAgent {

    private static final String TAG = "TCAgent";

    public static boolean LOG_ON = true;

    public static void init(Context context, String appId, String channelId) {
        if (LOG_ON) Log.d(TAG, "init " + channelId);
    }

    public static void setReportUncaughtExceptions(boolean enabled) {
    }

    public static void onPageStart(Context context, String pageName) {
        if (LOG_ON) Log.d(TAG, "page start " + pageName);
    }

    public static void onPageEnd(Context context, String pageName) {
        if (LOG_ON) Log.d(TAG, "page end " + pageName);
    }
}
