/*
 * Gson maps the JSON keys "3000", "4", "17", "1" and "16" to phone, qq, twitter, wx and fb.
 * twitter is public and has no accessor, while the other four go through lower-case getters and
 * setters.
 */
package com.zalrorel.winkchat.model.beans;

import com.google.gson.annotations.SerializedName;

public class BindThreeBean {

    @SerializedName("3000")
    private String phone;
    @SerializedName("4")
    private String qq;
    @SerializedName("17")
    public String twitter;


    @SerializedName("1")
    private String wx;
    @SerializedName("16")
    private String fb;


    public String getphone() {
        return phone;
    }

    /**
     * Stores its argument in phone, even though the parameter is named qq.
     */
    public void setphone(String qq) {
        this.phone = qq;
    }

    public String getqq() {
        return qq;
    }

    public void setqq(String qq) {
        this.qq = qq;
    }

    public String getwx() {
        return wx;
    }

    public void setwx(String wx) {
        this.wx = wx;
    }

    public String getfb() {
        return fb;
    }

    public void setfb(String fb) {
        this.fb = fb;
    }
}
