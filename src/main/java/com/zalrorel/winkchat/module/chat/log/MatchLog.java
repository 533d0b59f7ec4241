package com.zalrorel.winkchat.module.chat.log;

import android.util.Log;

/**
 * The chat and login log: writes each message to the Android log under its tag.
 */
public class MatchLog {

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
