package com.zalrorel.winkchat.model.beans;

import java.util.List;

/**
 * A page of the gifts the user received: the receipts, and the senders and gifts they name.
 */
public class GiftBean {
    public List<ReceiptsBean> receipts;
    public List<UsersBean> users;
    public List<GiftsBean> gifts;

    /**
     * One received gift: who sent it (from_id), which gift and how many, when (seconds) and when
     * it was picked up (0 while not yet).
     */
    public static class ReceiptsBean {
        public int id;
        public String from_id;
        public int gift_id;
        public int amount;
        public int time;
        public int picked_at;
    }

    public static class UsersBean {
        public String id;
        public String name;
    }

    /**
     * A gift: its id, name and worth in diamonds.
     */
    public static class GiftsBean {
        public int id;
        public String name;
        public int diamond;
    }
}
