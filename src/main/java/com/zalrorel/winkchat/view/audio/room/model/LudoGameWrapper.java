/*
 * Wrapper exposing one LudoGame through info, either directly or through the getter and setter.
 */
package com.zalrorel.winkchat.view.audio.room.model;

public class LudoGameWrapper {

    public LudoGame info;


    public LudoGame getInfo() {
        return info;
    }

    public void setInfo(LudoGame info) {
        this.info = info;
    }

}
