/*
 * Third-party sign-in result: register flag, auth and the third_user registration data.
 */
package com.zalrorel.winkchat.model.beans;

public class ThirdSign {
    public boolean register;
    public Auth auth;
    public ThirdInRegister third_user;
}
