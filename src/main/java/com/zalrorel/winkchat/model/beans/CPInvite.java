/*
 * Holds an int proposal_id with message, subtitle, txt and from_id strings.
 */
package com.zalrorel.winkchat.model.beans;

public class CPInvite {
    public int proposal_id;
    public String message;
    public String subtitle;
    public String txt;
    public String from_id;
}
