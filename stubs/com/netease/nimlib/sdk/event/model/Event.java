// Stand-in for the NetEase NIM SDK Event: a state (such as online/offline) an account publishes to its
// subscribers. Each published copy records the publisher and the kind of client it came from, whose config
// getConfigByClient returns.
package com.netease.nimlib.sdk.event.model;

import java.io.Serializable;

public class Event implements Serializable {
    private final int eventType;
    private final int eventValue;
    private final long expiry;
    private boolean syncSelfEnable;
    private boolean broadcastOnlineOnly;
    private String config;
    private String publisherAccount;
    private int publisherClientType;
    private long publishTime;

    public Event(int eventType, int eventValue, long expiry) {
        this.eventType = eventType;
        this.eventValue = eventValue;
        this.expiry = expiry;
    }

    public int getEventType() {
        return eventType;
    }

    public void setSyncSelfEnable(boolean syncSelfEnable) {
        this.syncSelfEnable = syncSelfEnable;
    }

    public boolean isSyncSelfEnable() {
        return syncSelfEnable;
    }

    public void setBroadcastOnlineOnly(boolean broadcastOnlineOnly) {
        this.broadcastOnlineOnly = broadcastOnlineOnly;
    }

    public void setConfig(String config) {
        this.config = config;
    }

    public String getPublisherAccount() {
        return publisherAccount;
    }

    /** The config published from the given kind of client, or null where the event came from another kind. */
    public String getConfigByClient(int clientType) {
        return clientType == publisherClientType ? config : null;
    }

    /** The copy that goes out when the account publishes this event from a client of the given kind. */
    public Event publishedBy(String account, int clientType, long time) {
        Event copy = new Event(eventType, eventValue, expiry);
        copy.syncSelfEnable = syncSelfEnable;
        copy.broadcastOnlineOnly = broadcastOnlineOnly;
        copy.config = config;
        copy.publisherAccount = account;
        copy.publisherClientType = clientType;
        copy.publishTime = time;
        return copy;
    }
}
