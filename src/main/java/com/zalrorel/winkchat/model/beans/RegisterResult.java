/*
 * Registration result: signup bonus, the registered user's login data and auth.
 */
package com.zalrorel.winkchat.model.beans;

public class RegisterResult {

    public SignUpBean signup;
    public LoginData reg_user;

    public Auth auth;
}
