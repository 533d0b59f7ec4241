/*
 * One wheel cell, stored as an element of RoomWheel.grids.
 */
package com.zalrorel.winkchat.model.beans;

public class RoomWheelGrid {
    // 对应的物品id
    public int gift_id;
    // 数量
    public int n;
    // 类别
    public int type;
}
