/*
 * Publish result carrying a single diamond count.
 */
package com.zalrorel.winkchat.model.beans;

public class PublishResult {
    public int diamond;
}
