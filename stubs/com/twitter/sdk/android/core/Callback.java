/*
 * Stand-in for the Twitter kit (com.twitter.sdk.android), which is not served. Sign-in never succeeds here: every
 * authorization ends in failure(TwitterException).
 * The callback an authorization reports to.
 */
package com.twitter.sdk.android.core;

public abstract class Callback<T> {
    public abstract void success(Result<T> result);

    public abstract void failure(TwitterException exception);
}
