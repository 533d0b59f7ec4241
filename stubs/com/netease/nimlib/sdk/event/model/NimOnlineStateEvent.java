// Stand-in for the NetEase NIM SDK NimOnlineStateEvent: the event type an account's online state is published as.
package com.netease.nimlib.sdk.event.model;

public final class NimOnlineStateEvent {
    public static final int EVENT_TYPE = 1;

    private NimOnlineStateEvent() {
    }

    public static boolean isOnlineStateEvent(Event event) {
        return event != null && event.getEventType() == EVENT_TYPE;
    }
}
