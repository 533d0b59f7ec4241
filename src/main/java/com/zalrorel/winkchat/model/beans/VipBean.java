package com.zalrorel.winkchat.model.beans;

/**
 * The user's VIP state: whether VIP, and until when (seconds, as text).
 */
public class VipBean {
    private boolean vip;
    public String expired_at;

    public boolean isVip() {
        return vip;
    }
}
