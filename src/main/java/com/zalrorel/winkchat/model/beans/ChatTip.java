package com.zalrorel.winkchat.model.beans;

public class ChatTip {
    public int code;
    public String rich_text;
    public String target;
}
