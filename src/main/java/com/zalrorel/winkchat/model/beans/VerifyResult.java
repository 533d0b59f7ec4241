/*
 * Holds a boolean result and a reg_token string, with no behavior.
 */
package com.zalrorel.winkchat.model.beans;

public class VerifyResult {

    public boolean result;
    public String reg_token;
}
