/*
 * Gender update result: ok flag plus next and since integers.
 */
package com.zalrorel.winkchat.model.beans;

public class UpdateGenderResult {
    public int next;
    public boolean ok;
    public int since;
}
