/*
 * Carries a single new_fans_cnt count, which is 0 unless the int constructor sets it.
 */
package com.zalrorel.winkchat.model.beans;

public class AttentBean {

    public int new_fans_cnt=0;

    public AttentBean() {
        this.new_fans_cnt = 0;
    }

    public AttentBean(int new_fans_cnt) {
        this.new_fans_cnt = new_fans_cnt;
    }
}
