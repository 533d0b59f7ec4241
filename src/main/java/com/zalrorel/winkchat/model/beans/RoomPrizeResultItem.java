/*
 * Pairs a prize gift with its count; both are set in the constructor.
 */
package com.zalrorel.winkchat.model.beans;

public class RoomPrizeResultItem {
    public Gift gift;
    public int num;

    public RoomPrizeResultItem(Gift gift, int num) {
        this.gift = gift;
        this.num = num;
    }
}
