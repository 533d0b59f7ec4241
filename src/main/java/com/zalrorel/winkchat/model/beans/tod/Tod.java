/*
 * Catalogue entry with an id, a name, a photo, a price and a vip flag.
 */
package com.zalrorel.winkchat.model.beans.tod;

import com.zalrorel.winkchat.model.beans.Photo;

public class Tod {

	public int id;
	public String name;
	public Photo photo;
	public int price;
	public boolean vip;

}
