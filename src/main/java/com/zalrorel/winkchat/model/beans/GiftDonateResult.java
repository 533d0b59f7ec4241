/*
 * Holds the amount, coin and gift id of a gift donation result.
 */
package com.zalrorel.winkchat.model.beans;

public class GiftDonateResult {
	public int amount;
	public int coin;
	public int gift_id;
}
