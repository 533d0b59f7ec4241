/*
 * Wraps a single call_hash string in one public field.
 */
package com.zalrorel.winkchat.model.beans;

public class CallInfo {
    public String call_hash;
}
