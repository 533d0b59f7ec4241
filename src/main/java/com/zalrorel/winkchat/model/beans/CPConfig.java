/*
 * Two int settings, divorce_days and divorce_coin, both 0 until assigned.
 */
package com.zalrorel.winkchat.model.beans;

public class CPConfig {
    public int divorce_days;
    public int divorce_coin;
}
