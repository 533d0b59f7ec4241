/*
 * Mutable bean of nine string fields, each with a plain getter and setter. No setter checks its
 * value, so any field stays null until it is set and holds whatever string was last given.
 */
package com.zalrorel.winkchat.model.beans;

/**
 * The device a user signs in from, as sent to the server.
 */
public class InputDevice {
    private String udid;
    private String platform;
    private String lang_code;
    private String model;
    private String app_version;
    private String system_version;
    private String channel;
    private String theme;
    /**
     * Stored like the other fields, with no format or length check.
     */
    private String device_token;

    public String getUdid() {
        return udid;
    }

    public void setUdid(String udid) {
        this.udid = udid;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getLang_code() {
        return lang_code;
    }

    public void setLang_code(String lang_code) {
        this.lang_code = lang_code;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getApp_version() {
        return app_version;
    }

    public void setApp_version(String app_version) {
        this.app_version = app_version;
    }

    public String getSystem_version() {
        return system_version;
    }

    public void setSystem_version(String system_version) {
        this.system_version = system_version;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getTheme() {
        return theme;
    }

    public void setTheme(String theme) {
        this.theme = theme;
    }

    public String getDevice_token() {
        return device_token;
    }

    /**
     * Like every other setter here, it overwrites the field; passing null clears it.
     */
    public void setDevice_token(String device_token) {
        this.device_token = device_token;
    }
}
