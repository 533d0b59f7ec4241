/*
 * Ludo game state with players, stake, state code and a seats string. getSeats reports every 2 in
 * the raw string as 1, so callers never see a 2 through it.
 */
package com.zalrorel.winkchat.view.audio.room.model;

import com.zalrorel.winkchat.manager.UserManager;

import java.util.ArrayList;

public class LudoGame {
    public long game_id;
    public long room_id;
    public String creater;
    public int mode;

    private String seats;
    public ArrayList<LudoPlayer> players;

    /**
     * 棋子数
     */
    public int magic;
    /**
     * 入场费
     */
    public int ante;
    /**
     * 0：准备开始 1：游戏进行中 2：游戏暂停(有人掉线等) 3.:游戏结束
     */
    public int state;
    public long start_at;
    public String token;

    /**
     * Stores the raw string. getSeats returns an altered copy; for example, "0210" comes back as
     * "0110".
     */
    public void setSeats(String seats) {
        this.seats = seats;
    }

    public String getSeats() {
        //座位状态中的 2 按 1 返回
        String rs = seats.replace("2", "1");
        return rs;
    }

    /**
     * 是不是创建者自己
     */
    public boolean isCreator() {
        return UserManager.getInstance().isMe(creater);
    }
}
