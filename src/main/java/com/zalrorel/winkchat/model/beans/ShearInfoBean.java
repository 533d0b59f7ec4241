/*
 * Holds a count, a coin amount, rule text and a richUrl string.
 */
package com.zalrorel.winkchat.model.beans;

public class ShearInfoBean {

    public int cnt;
    public int coins;

    public String rule;
    public String richUrl;
}
