/*
 * Stand-in for the Twitter kit (com.twitter.sdk.android), which is not served. Sign-in never succeeds here: every
 * authorization ends in failure(TwitterException).
 * initialize has nothing to set up.
 */
package com.twitter.sdk.android.core;

import android.content.Context;

public class Twitter {
    public static void initialize(Context context) {
    }
}
