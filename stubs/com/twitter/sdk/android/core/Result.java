/*
 * Stand-in for the Twitter kit (com.twitter.sdk.android), which is not served. Sign-in never succeeds here: every
 * authorization ends in failure(TwitterException).
 * A successful result (never made by the stand-in).
 */
package com.twitter.sdk.android.core;

public class Result<T> {
    public final T data;

    public Result(T data) {
        this.data = data;
    }
}
