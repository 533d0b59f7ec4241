/*
 * Holds the token fields as strings; expires_in is text, not a number.
 */
package com.zalrorel.winkchat.model.beans;

public class GooglePayBean {

	public String expires_in;
	public String refresh_token;
	public String access_token;
	public String token_type;
}
