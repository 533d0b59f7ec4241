/*
 * Flags for the newbie, daily and advance task groups, plus a count of unfinished tasks.
 */
package com.zalrorel.winkchat.model.beans;

public class TaskRedBean {

    public boolean newbie;
    public boolean daily;
    public boolean advance;

    public int unfinish_num;

    /**
     * The no-argument constructor leaves all flags false and the count zero.
     */
    public TaskRedBean() {

    }

    public TaskRedBean(boolean newbie, boolean daily, boolean advance, int unfinish_num) {
        this.newbie = newbie;
        this.daily = daily;
        this.advance = advance;
        this.unfinish_num = unfinish_num;
    }
}
