/*
 * Profile summary for one entry in a follow list, with level, VIP, gender, age, body, fan and
 * follow counts plus an online flag. The photo is a nested bean with size, hash, two URLs and an
 * id.
 */
package com.zalrorel.winkchat.model.beans;

import java.util.List;

public class Follow2Bean {

    public String id;
    public int distance;
    public int charmlv;
    /**
     * A long, unlike the int charm level beside it.
     */
    public long coinlv;
    public int viplvl;
    public String cc;
    public boolean vip;
    public int gender;
    public PhotoBean photo;
    public int age;
    public String name;
    /**
     * Untyped list, so each element must be cast by whoever reads it.
     */
    public List<?> tags;
    public int weight;
    public int height;
    public int fans_num;
    public int follow_num;
    public boolean online;
    public int od;
    public int follow_state;

    public static class PhotoBean {

        public int w;
        public int h;
        public String hash;
        public String big_url;
        public String small_url;
        public int id;
    }
}
