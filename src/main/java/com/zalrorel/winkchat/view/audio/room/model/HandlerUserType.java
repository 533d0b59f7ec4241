/*
 * Kinds of action taken on a room user: adding or removing host or mute, and kill.
 */
package com.zalrorel.winkchat.view.audio.room.model;

public enum HandlerUserType {
    host_add,
    host_remove,
    mute_add,
    mute_remove,
    kill_user,
}
