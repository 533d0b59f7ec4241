/*
 * Signup payload holding the coin amount given at registration.
 */
package com.zalrorel.winkchat.model.beans;

public class SignUpBean {
    public int register_coin;
}
