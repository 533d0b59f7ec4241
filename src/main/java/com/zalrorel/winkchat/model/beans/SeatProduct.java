/*
 * A purchasable seat option: id, number of days and price.
 */
package com.zalrorel.winkchat.model.beans;

public class SeatProduct {
	public long id;
	public int days;
	public int price;
}
