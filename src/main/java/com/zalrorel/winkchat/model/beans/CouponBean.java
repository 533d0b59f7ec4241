package com.zalrorel.winkchat.model.beans;

/**
 * A coupon of the user: the coins it adds, its state, and when it expires (seconds, 0 for never).
 * isSelected is page state.
 */
public class CouponBean {
    public int id;
    public long coin;
    public int status;
    public long expired_at;
    public boolean isSelected;
}
