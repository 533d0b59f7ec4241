package com.zalrorel.winkchat.model.beans;

/**
 * A language pack: the language code, the version of the pack and its texts as JSON.
 */
public class LanguageContentBean {
    public String code;
    public String version;
    public String content;
}
