/*
 * Public txt, subtitle, divorce_id and from_id fields, all unset by default.
 */
package com.zalrorel.winkchat.model.beans;

public class CPBreakUp {
    public String txt;
    public String subtitle;
    public int divorce_id;
    public String from_id;
}
