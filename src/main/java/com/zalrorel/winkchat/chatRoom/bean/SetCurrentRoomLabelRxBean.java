/*
 * Wraps a single label string, given at construction, in one object.
 */
package com.zalrorel.winkchat.chatRoom.bean;

public class SetCurrentRoomLabelRxBean {
    public SetCurrentRoomLabelRxBean(String label) {
        this.label = label;
    }

    public String label;
}
