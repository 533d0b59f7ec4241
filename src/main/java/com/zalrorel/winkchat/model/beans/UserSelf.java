package com.zalrorel.winkchat.model.beans;

/**
 * The signed-in user's own profile (v1/user/getUserSelf), as the account keeps it.
 */
public class UserSelf extends UserInfo {
}
