/*
 * Gender change response carrying one photo.
 */
package com.zalrorel.winkchat.model.beans;

public class SetGender {
	public Photo photo;
}
