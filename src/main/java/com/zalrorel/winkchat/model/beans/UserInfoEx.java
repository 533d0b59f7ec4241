/*
 * Holds per-user switches and settings: message and call notification flags, vip and cs flags, an
 * official marker, a vip level and a list of effect ids. The private fields are reached through
 * getters and setters, while is_official, effect_ids and viplvl are public and have no accessors.
 */
package com.zalrorel.winkchat.model.beans;

import java.util.List;

public class UserInfoEx {
    private boolean notify_msg;
    private boolean notify_call;
    private String cc;
    private boolean cs;
    private boolean vip;
    public boolean is_official = false;
    public List<Long> effect_ids;
    public int viplvl;

    public boolean isCs() {
        return cs;
    }

    public void setCs(boolean cs) {
        this.cs = cs;
    }


    public boolean isVip() {
        return vip;
    }

    public void setVip(boolean vip) {
        this.vip = vip;
    }

    public boolean isNotify_msg() {
        return notify_msg;
    }

    public void setNotify_msg(boolean notify_msg) {
        this.notify_msg = notify_msg;
    }

    public boolean isNotify_call() {
        return notify_call;
    }

    public void setNotify_call(boolean notify_call) {
        this.notify_call = notify_call;
    }

    public String getCc() {
        return cc;
    }

    public void setCc(String cc) {
        this.cc = cc;
    }
}
