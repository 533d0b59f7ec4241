package com.zalrorel.winkchat.event;

/**
 * The online state of one client (clientType) of a user.
 */
public class OnlineState {
    private final int clientType;
    private final OnlineStateCode onlineState;

    public OnlineState(int clientType, OnlineStateCode onlineState) {
        this.clientType = clientType;
        this.onlineState = onlineState;
    }

    public int getClientType() {
        return clientType;
    }

    public OnlineStateCode getOnlineState() {
        return onlineState;
    }
}
