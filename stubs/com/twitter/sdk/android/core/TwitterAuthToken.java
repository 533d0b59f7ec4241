/*
 * Stand-in for the Twitter kit (com.twitter.sdk.android), which is not served. Sign-in never succeeds here: every
 * authorization ends in failure(TwitterException).
 * The token and secret of a session.
 */
package com.twitter.sdk.android.core;

public class TwitterAuthToken {
    public final String token;
    public final String secret;

    public TwitterAuthToken(String token, String secret) {
        this.token = token;
        this.secret = secret;
    }
}
