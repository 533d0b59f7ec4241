/*
 * Serves the root page by returning a forward to /index.html.
 */
package com.zalrorel.winkchat.module.webService.controller;

/**
 * 主页
 */
public class PageController {
    /**
     * 跳转首页
     */
    public String index(){
        return "forward:/index.html";
    }
}
