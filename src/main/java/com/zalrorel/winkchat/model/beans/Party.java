/*
 * Plain holder for a type code, a period value and a date string.
 */
package com.zalrorel.winkchat.model.beans;

public class Party {
    public int type;
    public int period;
    public String date;
}
