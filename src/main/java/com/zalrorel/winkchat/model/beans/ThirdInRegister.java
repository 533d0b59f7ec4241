/*
 * Third-party registration data: phone number, registration token, name and default photos.
 */
package com.zalrorel.winkchat.model.beans;

public class ThirdInRegister {
    public String phone_no;
    public String reg_token;
    public String name;
    public RegisterDefaultPhoto default_photo;
}
