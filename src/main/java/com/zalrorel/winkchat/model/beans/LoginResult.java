/*
 * Holds the token string and register flag of a login result.
 */
package com.zalrorel.winkchat.model.beans;

public class LoginResult {
	public String token;
	public boolean register;
}
