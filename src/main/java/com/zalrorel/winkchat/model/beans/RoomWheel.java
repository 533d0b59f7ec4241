/*
 * Wheel game configuration, with the cells described by RoomWheelGrid entries.
 */
package com.zalrorel.winkchat.model.beans;

import java.util.ArrayList;

public class RoomWheel {
    // 规则
    public String rule;
    // 转盘的每个框的描述
    public ArrayList<RoomWheelGrid> grids;
    // 按钮类展示的金币
    public ArrayList<Integer> button_coins;
}
