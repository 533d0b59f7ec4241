/*
 * Holds a state flag, an effect id and an expire value; only expire is private and reached through
 * its getter and setter.
 */
package com.zalrorel.winkchat.model.beans;

public class ViceSeatStatus {

    public boolean state;
    public long effectid;
    private long expire;

    public long getExpire() {
        return expire;
    }

    public void setExpire(long expire) {
        this.expire = expire;
    }
}
