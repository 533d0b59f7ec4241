package com.zalrorel.winkchat.model.beans;

/**
 * 本地表情数据类
 */
public class EmojiBean {

    public String emid; //表情id
    public String url;  //表情地址
    public String tburl;
    /**
     * The string fields start null. Only isSelect has a default, false.
     */
    public boolean isSelect = false;//是否选中
}
