/*
 * VIP seat setting result: success flag, reason code and effect id.
 */
package com.zalrorel.winkchat.model.beans;

public class SetVipSeatResult {
	public boolean ok;
	public int reason;
	public int effectid;
}
