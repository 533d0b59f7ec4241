/*
 * Pairs a User with a text tag and a flag marking it for deletion.
 */
package com.zalrorel.winkchat.model.beans;

public class HotUserBean {
    public User user;
    public String tag;
    public boolean isNeedDelete;// 是否删除
}
