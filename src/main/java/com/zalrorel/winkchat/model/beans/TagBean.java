package com.zalrorel.winkchat.model.beans;

/**
 * Reply to creating a tag: the tag made, or the reason it was refused in description.
 */
public class TagBean {
    public boolean ok;
    public String description;
    public Tag result;
}
