/*
 * Holds a command and its data string together with two ids, with no behavior.
 */
package com.zalrorel.winkchat.model.beans;

public class VideoChatMessageBean {

    public long random_id;//随机标识
    public String from_id;//对方ID
    public String command;
    public String data;
}
