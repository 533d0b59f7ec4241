/*
 * Password setting result: auth, register flag and default photos.
 */
package com.zalrorel.winkchat.model.beans;

public class SetPassResult {
	public Auth auth;
	public boolean register;
	public RegisterDefaultPhoto default_photo;
}
