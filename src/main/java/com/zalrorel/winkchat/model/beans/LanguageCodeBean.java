package com.zalrorel.winkchat.model.beans;

/**
 * One language the server offers: its name in English (base), in itself (orig), its code and the
 * version of its language pack.
 */
public class LanguageCodeBean {
    public String base;
    public String orig;
    public String code;
    public int version;
}
