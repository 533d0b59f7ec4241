/*
 * Default profile photos, one male and one female.
 */
package com.zalrorel.winkchat.model.beans;

public class RegisterDefaultPhoto {
	public Photo male;
	public Photo female;
}
