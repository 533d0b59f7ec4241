package com.zalrorel.winkchat.model.beans;

import java.util.List;

/**
 * Reply of langList: the language code the server picked for the app and the languages it
 * offers.
 */
public class LangListBean {
    public String code;
    public List<LanguageCodeBean> list;
}
