package com.zalrorel.winkchat.model.beans;

/**
 * Reply to sending a verification code; the hash is sent back with the code.
 */
public class SentCode {

    public static class Result {
        public String phone_code_hash;
    }
}
