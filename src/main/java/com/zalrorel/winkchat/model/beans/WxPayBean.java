package com.zalrorel.winkchat.model.beans;

/**
 * Order of a WeChat payment; the app reads none of its fields.
 */
public class WxPayBean {
}
