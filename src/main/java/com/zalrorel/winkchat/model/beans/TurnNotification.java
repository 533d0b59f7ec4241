/*
 * Room notice with the user's id, name, head, levels, VIP status and winCoin amount.
 */
package com.zalrorel.winkchat.model.beans;

public class TurnNotification {
    public int room_id;
    public String user_id;
    public String name;
    public String head;
    public long coinlv;
    public int charmlv;
    public int viplvl;
    public boolean vip;
    public int winCoin;
}
