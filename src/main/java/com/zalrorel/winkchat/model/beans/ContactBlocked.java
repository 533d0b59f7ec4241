/*
 * Response for one blocked contact, extending RCallback and carrying an id, the blocked user's
 * info and an int time value, set through plain setters.
 */
package com.zalrorel.winkchat.model.beans;

public class ContactBlocked extends RCallback {

    private String id;
    private UserInfoBean.ResultBean user;
    private int time;

    public void setId(String id) {
        this.id = id;
    }

    public void setUser(UserInfoBean.ResultBean user) {
        this.user = user;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public String getId() {
        return id;
    }

    public UserInfoBean.ResultBean getUser() {
        return user;
    }

    public int getTime() {
        return time;
    }
}
