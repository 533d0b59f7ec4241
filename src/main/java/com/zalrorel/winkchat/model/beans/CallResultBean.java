package com.zalrorel.winkchat.model.beans;

public class CallResultBean {

    public String duration;
    public String diamond;
    public String consumer;
}
