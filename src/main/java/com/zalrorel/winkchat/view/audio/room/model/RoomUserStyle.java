/*
 * Lists a room user's styles. Only OWNER and HOST count as managers.
 */
package com.zalrorel.winkchat.view.audio.room.model;

public enum RoomUserStyle {
    OWNER,
    HOST,
    NORMAL,
    MUTE,
    GUEST,
    SUPER_ADMIN;

    public boolean isManager() {
        return this == OWNER || this == HOST;
    }
}
