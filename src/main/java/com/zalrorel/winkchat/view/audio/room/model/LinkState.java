package com.zalrorel.winkchat.view.audio.room.model;

/**
 * Passed to UserChangeListener.onAudioChange; NORMAL means neither linked nor requesting.
 */
public enum LinkState {
    //连麦
    LINKED,
    //请求连麦
    REQUESTING,
    //无状态
    NORMAL
}
