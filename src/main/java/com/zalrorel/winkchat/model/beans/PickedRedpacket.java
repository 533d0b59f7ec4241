/*
 * A picked red packet: coin amount, creation time, price, title and type code.
 */
package com.zalrorel.winkchat.model.beans;

public class PickedRedpacket {
    public int coin;
    public long created_at;
    public int price;
    public String title;
    public int type;

}
