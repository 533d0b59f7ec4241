/*
 * Plain holder for a guest's id, token and integer sid.
 */
package com.zalrorel.winkchat.view.audio.room.model;

public class Guest {
    public String id;
    public String token;
    public int sid;
}
