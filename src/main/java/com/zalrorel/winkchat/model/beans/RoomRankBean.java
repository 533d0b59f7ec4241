/*
 * Room ranking row: score, the ranked user and the position.
 */
package com.zalrorel.winkchat.model.beans;

public class RoomRankBean {
    public int score;
    public UserInfo user;
    public int no;//no是第几名
}
