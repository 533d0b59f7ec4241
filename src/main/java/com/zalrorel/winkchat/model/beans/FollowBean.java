/*
 * Follow result holding the follow state and the peer's total fan count, both 0 until set.
 */
package com.zalrorel.winkchat.model.beans;

public class FollowBean {

    public int follow_state =0;
    public int peer_total_fans_cnt=0;
}
