// Stand-in for the NetEase NIM SDK EventSubscribeService: publish this account's events and follow others'.
package com.netease.nimlib.sdk.event;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.event.model.Event;
import com.netease.nimlib.sdk.event.model.EventSubscribeRequest;

import java.util.List;

public interface EventSubscribeService {
    /** The result lists the publishers that could not be followed. */
    InvocationFuture<List<String>> subscribeEvent(EventSubscribeRequest request);

    InvocationFuture<Event> publishEvent(Event event);
}
