/*
 * Mutable holder for one account's data: user id, server and nim tokens, phone number with its
 * code and code hash, an InputDevice, the UserSelf profile and an int fromTag. Every field starts
 * as null or 0 and changes only through its setter. Nothing here validates the fields or ties them
 * to each other, so callers decide which of them are filled in.
 */
package com.zalrorel.winkchat.model.beans;

public class AccountInfo {
    private String userId;
    private String serverToken;
    private String nimToken;
    /**
     * Stays 0 until setFromTag is called; no value is checked or limited here.
     */
    private int fromTag;
    private String phone_number;
    private String phone_code_hash;
    private String phone_code;
    private InputDevice device;

    private UserSelf userSelf;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getServerToken() {
        return serverToken;
    }

    public void setServerToken(String serverToken) {
        this.serverToken = serverToken;
    }

    public String getNimToken() {
        return nimToken;
    }

    public void setNimToken(String nimToken) {
        this.nimToken = nimToken;
    }

    /**
     * The phone accessors keep the underscore field names, e.g. getPhone_number, instead of camel
     * case.
     */
    public String getPhone_number() {
        return phone_number;
    }

    public void setPhone_number(String phone_number) {
        this.phone_number = phone_number;
    }

    public String getPhone_code_hash() {
        return phone_code_hash;
    }

    public void setPhone_code_hash(String phone_code_hash) {
        this.phone_code_hash = phone_code_hash;
    }

    public String getPhone_code() {
        return phone_code;
    }

    public void setPhone_code(String phone_code) {
        this.phone_code = phone_code;
    }

    public InputDevice getDevice() {
        return device;
    }

    public void setDevice(InputDevice device) {
        this.device = device;
    }

    public UserSelf getUserSelf() {
        return userSelf;
    }

    public void setUserSelf(UserSelf userSelf) {
        this.userSelf = userSelf;
    }

    public int getFromTag() {
        return fromTag;
    }

    public void setFromTag(int fromTag) {
        this.fromTag = fromTag;
    }
}
