/*
 * Stand-in for the Twitter kit (com.twitter.sdk.android), which is not served. Sign-in never succeeds here: every
 * authorization ends in failure(TwitterException).
 */
package com.twitter.sdk.android.core;

public class TwitterException extends RuntimeException {
    public TwitterException(String message) {
        super(message);
    }
}
