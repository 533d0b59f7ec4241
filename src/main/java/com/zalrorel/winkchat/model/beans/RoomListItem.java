/*
 * One room in room lists: cover, id, name, heat, label, game, owner details, status, gift ranking
 * and password.
 */
package com.zalrorel.winkchat.model.beans;

public class RoomListItem {

    public String cover;
    public int roomid;
    public String name;
    public int heats;
    public RoomLabel label;
    public int game;
    public String user_name;
    public String user_id;
    public String user_avatar;
    public String user_cc;
    public int status;
    public String gift_ranking;
    public String password;

    public static class RoomLabel {
        public int id;
        public String name;

        /**
         * Held as a long so a value with the top bit set, such as 0xFF336699, fits; getColor
         * narrows it back to an int.
         */
        private long color;

        public void setColor(long color) {
            this.color = color;
        }

        // 强制不透明
        public int getColor() {
            // ORs in a full alpha byte, then narrows to int. For example, a stored 0xFF0000 reads
            // back as 0xFFFF0000.
            return (int) ((color) | 0xFF000000l);
        }
    }

}
