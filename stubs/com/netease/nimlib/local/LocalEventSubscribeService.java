// Part of the in-process stand-in for the NetEase NIM SDK: EventSubscribeService and its observer over
// LocalStore. Published events are kept per publisher; the logged-in account's observers see events of the
// accounts it follows (its own only where the event allows syncing to itself), when published and, if asked,
// the current one when it subscribes.
package com.netease.nimlib.local;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.ResponseCode;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.event.EventSubscribeService;
import com.netease.nimlib.sdk.event.EventSubscribeServiceObserver;
import com.netease.nimlib.sdk.event.model.Event;
import com.netease.nimlib.sdk.event.model.EventSubscribeRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class LocalEventSubscribeService implements EventSubscribeService, EventSubscribeServiceObserver {
    /** The kind of client this is (Android). */
    static final int CLIENT_TYPE = 1;

    private final LocalStore store = LocalStore.get();

    @Override
    public InvocationFuture<List<String>> subscribeEvent(EventSubscribeRequest request) {
        if (request == null || request.getPublishers() == null) return LocalFuture.failed(ResponseCode.RES_EPARAM);
        List<Event> current = new ArrayList<>();
        synchronized (store.lock) {
            if (store.status != StatusCode.LOGINED) return LocalFuture.failed(ResponseCode.RES_UNLOGIN);
            LocalStore.AccountData data = store.current();
            for (String publisher : request.getPublishers()) {
                if (publisher == null) continue;
                data.subscribedPublishers.add(publisher);
                Event event = store.events.get(publisher);
                if (request.isSyncCurrentValue() && event != null && event.getEventType() == request.getEventType()) {
                    current.add(event);
                }
            }
        }
        if (!current.isEmpty()) store.post(LocalStore.TOPIC_EVENT_CHANGED, current);
        return LocalFuture.success(Collections.<String>emptyList());
    }

    @Override
    public InvocationFuture<Event> publishEvent(Event event) {
        if (event == null) return LocalFuture.failed(ResponseCode.RES_EPARAM);
        Event published;
        boolean seen;
        synchronized (store.lock) {
            String me = store.account();
            if (store.status != StatusCode.LOGINED || me == null) return LocalFuture.failed(ResponseCode.RES_UNLOGIN);
            published = event.publishedBy(me, CLIENT_TYPE, System.currentTimeMillis());
            store.events.put(me, published);
            seen = event.isSyncSelfEnable() && store.current().subscribedPublishers.contains(me);
        }
        if (seen) store.post(LocalStore.TOPIC_EVENT_CHANGED, Collections.singletonList(published));
        return LocalFuture.success(published);
    }

    @Override
    public void observeEventChanged(Observer<List<Event>> observer, boolean register) {
        store.observe(LocalStore.TOPIC_EVENT_CHANGED, observer, register);
    }
}
