// Stand-in for the NetEase NIM SDK EventSubscribeRequest: which events of which accounts to follow, for how long.
package com.netease.nimlib.sdk.event.model;

import java.util.ArrayList;
import java.util.List;

public class EventSubscribeRequest {
    private int eventType;
    private long expiry;
    private boolean syncCurrentValue;
    private List<String> publishers = new ArrayList<>();

    public int getEventType() {
        return eventType;
    }

    public void setEventType(int eventType) {
        this.eventType = eventType;
    }

    public long getExpiry() {
        return expiry;
    }

    public void setExpiry(long expiry) {
        this.expiry = expiry;
    }

    public boolean isSyncCurrentValue() {
        return syncCurrentValue;
    }

    public void setSyncCurrentValue(boolean syncCurrentValue) {
        this.syncCurrentValue = syncCurrentValue;
    }

    public List<String> getPublishers() {
        return publishers;
    }

    public void setPublishers(List<String> publishers) {
        this.publishers = publishers;
    }
}
