package com.zalrorel.winkchat.model.beans;

/**
 * A newer version of the app: its name and code, what is new, where to download it, and whether
 * the update is required.
 */
public class UpdateBean {
    private String version;
    private int version_code;
    private String info;
    private String url;
    private boolean critical;

    public String getVersion() {
        return version;
    }

    public int getVersion_code() {
        return version_code;
    }

    public String getInfo() {
        return info;
    }

    public String getUrl() {
        return url;
    }

    public boolean isCritical() {
        return critical;
    }
}
