/*
 * Plain holder for an id and token pair.
 */
package com.zalrorel.winkchat.model.beans;

public class Sign {
	public String id;
	public String token;
}
