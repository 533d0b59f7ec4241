package com.zalrorel.winkchat.model.beans;

/**
 * One prize of the wheel history: the draw (bid) it came from and when (seconds), the gift, how
 * many and its coins. title, isTitle and gravity are the page's grouping of the list.
 */
public class RoomPrizeDrawHistory {
    public long id;
    public long bid;
    public int page;
    public int created_at;
    public int gift_id;
    public int amount;
    public long coin;
    public String title;
    public boolean isTitle;
    public int gravity;
}
