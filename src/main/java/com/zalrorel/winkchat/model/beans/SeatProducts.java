/*
 * List wrapper around seat product options.
 */
package com.zalrorel.winkchat.model.beans;

import java.util.ArrayList;

public class SeatProducts {
	public ArrayList<SeatProduct> seatProducts;
}
