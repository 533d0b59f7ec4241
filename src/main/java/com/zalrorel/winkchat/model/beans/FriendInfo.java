package com.zalrorel.winkchat.model.beans;

/**
 * A friend row of the block list binding: name and age.
 */
public class FriendInfo {
    private String name;
    private int age;

    public String getName() {
        return name;
    }

    public int getAge() {
        return age;
    }
}
