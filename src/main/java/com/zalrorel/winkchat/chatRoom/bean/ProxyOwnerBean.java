/*
 * Holds a name and an id, both strings, with no behavior.
 */
package com.zalrorel.winkchat.chatRoom.bean;

public class ProxyOwnerBean {

    public String name;
    public String id;
}
