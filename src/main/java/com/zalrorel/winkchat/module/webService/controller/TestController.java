package com.zalrorel.winkchat.module.webService.controller;

import com.yanzhenjie.andserver.http.HttpRequest;
import com.yanzhenjie.andserver.http.HttpResponse;
import com.yanzhenjie.andserver.http.cookie.Cookie;
import com.zalrorel.winkchat.model.web.UserInfo;

import java.util.List;

/**
 * The test routes of the in-app web server (TestControllerAdapter maps them): each answers with
 * what it received, so the server can be tried from a browser. login sets the "account" cookie
 * that userInfo and LoginInterceptor read.
 */
public class TestController {

    public String consume() {
        return "Consume is successful";
    }

    public String exclude() {
        return "Exclude is successful.";
    }

    public String getMustKey(String name) {
        return name;
    }

    public String include(String name) {
        return name;
    }

    public String info(String userId) {
        return userId;
    }

    public UserInfo jsonBody(UserInfo userInfo) {
        return userInfo;
    }

    public List<UserInfo> jsonBody(List<UserInfo> userInfos) {
        return userInfos;
    }

    public String login(HttpRequest request, HttpResponse response, String account, String password) {
        Cookie cookie = new Cookie("account", account);
        cookie.setPath("/");
        response.addCookie(cookie);
        return "Login successful.";
    }

    public String modify(String userId, String sex, Integer age) {
        return "userId=" + userId + ", sex=" + sex + ", age=" + age;
    }

    public String noName() {
        return "NoName is successful.";
    }

    public String postMustKey(String name) {
        return name;
    }

    public String produce() {
        return "Produce is successful.";
    }

    /** The user of the account that logged in (from the "account" cookie). */
    public UserInfo userInfo(String account) {
        UserInfo userInfo = new UserInfo();
        userInfo.setUserId(account);
        return userInfo;
    }
}
