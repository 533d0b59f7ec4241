package com.zalrorel.winkchat.model.beans;

/**
 * Order of a WeChat payment, as the server makes it for the payment app.
 */
public class WxPayBean {
    public String appid;
    public String partnerid;
    public String prepayid;
    public String noncestr;
    public String timestamp;
    public String sign;
}
