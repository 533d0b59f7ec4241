/*
 * Password login result: auth data, register flag, registration token and default photos.
 */
package com.zalrorel.winkchat.model.beans;

public class PassLoginResult {
    public Auth auth;
    public boolean register;
    public String reg_token;
    public RegisterDefaultPhoto default_photo;
}
