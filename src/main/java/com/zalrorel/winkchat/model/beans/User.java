/*
 * Carries another user's public data together with some page state. It is Serializable so it can
 * be passed whole, and Java serialization then also needs the Photo, EffectBean, Tag and Media
 * objects it holds to be serializable.
 */
package com.zalrorel.winkchat.model.beans;

import java.io.Serializable;
import java.util.List;

/**
 * Another user as lists, comments, gifts and system messages show them. photoPosition and
 * isSelected are page state, not server data.
 */
public class User implements Serializable {
    public String id;
    public String name;
    public Photo photo;
    public int gender;
    public int age;
    public String cc;
    public int height;
    public int weight;
    public boolean vip;
    public int viplvl;
    public long coinlv;
    public int charmlv;
    public boolean online;
    public int od;
    public int distance;
    public String virtual_distance;
    public int constellation;
    public int roomid;
    /**
     * A boxed Integer that starts at 0. Unlike the int fields it can hold null if null is
     * assigned, so reading it as an int needs a null check first.
     */
    public Integer follow_state = 0;
    public EffectBean effect_map;
    public List<Tag> tags;
    public List<Media> medias;
    public int photoPosition;
    public boolean isSelected;

    /**
     * Only some fields have accessors, and gender, age, cc, height and weight have only setters.
     * Everything else is read and written directly as a public field.
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Photo getPhoto() {
        return photo;
    }

    public void setPhoto(Photo photo) {
        this.photo = photo;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public void setCc(String cc) {
        this.cc = cc;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public boolean isVip() {
        return vip;
    }

    public void setVip(boolean vip) {
        this.vip = vip;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }
}
