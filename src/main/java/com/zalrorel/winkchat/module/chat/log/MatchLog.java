package com.zalrorel.winkchat.module.chat.log;

import android.util.Log;

import com.zalrorel.winkchat.utils.LogUtil;

/**
 * Log of the chat and match flows: like LogUtil, it writes to Logcat only while LogUtil.IS_DEBUG
 * is on.
 */
public class MatchLog {

    public static void d(String tag, String msg) {
        if (LogUtil.IS_DEBUG) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg) {
        LogUtil.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        LogUtil.e(tag, msg);
    }
}
