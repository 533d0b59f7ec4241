/*
 * Mutable bean for a gift notification: a command, a sender id, a gift id, an amount, a hit id and
 * a hit count, each private behind a getter and a setter. isSend is the only public field and has
 * no accessor, so callers read and write it directly. The accessors do no checks or conversion, so
 * an unset string field stays null and an unset number stays 0.
 */
package com.zalrorel.winkchat.model.beans.notification;

public class GiftReceiveNotificationBean {
    private String command;
    private String from_id;
    //礼物ID
    private int gift_id;
    //数量
    private int amount;
    private String hit_id;
    private int hits;
    //是否发送
    public boolean isSend;

    public String getCommand() {
        return command;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public String getFrom_id() {
        return from_id;
    }

    public void setFrom_id(String from_id) {
        this.from_id = from_id;
    }

    public int getGift_id() {
        return gift_id;
    }

    public void setGift_id(int gift_id) {
        this.gift_id = gift_id;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public String getHit_id() {
        return hit_id;
    }

    public void setHit_id(String hit_id) {
        this.hit_id = hit_id;
    }

    public int getHits() {
        return hits;
    }

    public void setHits(int hits) {
        this.hits = hits;
    }
}
