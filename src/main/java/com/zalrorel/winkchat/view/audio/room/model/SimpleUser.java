package com.zalrorel.winkchat.view.audio.room.model;

import java.util.Objects;

/**
 * A room member as the host and mute lists keep it, built from the room notification. Two
 * SimpleUsers are equal when their ids are, so a user built from an id alone finds the listed one.
 */
public class SimpleUser {
    public String id;
    public String name;
    /** Small avatar url. */
    public String avatar;
    public int age;
    /** true for male. */
    public boolean gender;
    public int vipLevel;
    public boolean isVip;

    public SimpleUser() {
    }

    public SimpleUser(String id) {
        this.id = id;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SimpleUser)) return false;
        return Objects.equals(id, ((SimpleUser) o).id);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(id);
    }
}
