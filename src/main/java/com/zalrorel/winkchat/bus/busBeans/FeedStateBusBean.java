package com.zalrorel.winkchat.bus.busBeans;

/**
 * A moment changed on another screen: it was deleted or unliked at a list position (of the nearby
 * list when isNear, of the followed list when isAtten), or the user following its author changed
 * (uid, follow state).
 */
public class FeedStateBusBean {

    public enum Action {
        UNLINK
    }

    public int position = -1;
    public boolean isNear;
    public boolean isDelete;
    public boolean isAtten;
    public String uid;
    public int follow;
    public Long feedId;
    public Action action;

    public FeedStateBusBean(int position, boolean isNear, boolean isDelete) {
        this.position = position;
        this.isNear = isNear;
        this.isDelete = isDelete;
    }

    public FeedStateBusBean(String uid, int follow) {
        this.uid = uid;
        this.follow = follow;
    }

    public FeedStateBusBean setisAtten(boolean isAtten) {
        this.isAtten = isAtten;
        return this;
    }

    public void setAction(Action action) {
        this.action = action;
    }
}
