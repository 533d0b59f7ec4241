package com.zalrorel.winkchat.model.http;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

/**
 * Keeps the listeners of running requests by key: one store for the HTTP requests (getInstance)
 * and one for the socket requests (getInstance2). Only weak references are kept, so a request
 * does not hold a closed page alive; its listener is then gone when the reply comes.
 */
public class CallBackTask {
    private static final CallBackTask instance = new CallBackTask();
    private static final CallBackTask instance2 = new CallBackTask();

    private final Map<String, WeakReference<Object>> listeners = new HashMap<>();

    private CallBackTask() {
    }

    public static CallBackTask getInstance() {
        return instance;
    }

    public static CallBackTask getInstance2() {
        return instance2;
    }

    /**
     * Keeps the listener and returns its key; entries whose listener is gone are dropped.
     */
    public synchronized String add(Object listener) {
        Iterator<WeakReference<Object>> iterator = listeners.values().iterator();
        while (iterator.hasNext()) {
            if (iterator.next().get() == null) {
                iterator.remove();
            }
        }
        String key = UUID.randomUUID().toString();
        listeners.put(key, new WeakReference<>(listener));
        return key;
    }

    /**
     * The listener kept under the key, or null when it is gone.
     */
    public synchronized Object get(String key) {
        WeakReference<Object> reference = listeners.get(key);
        return reference == null ? null : reference.get();
    }
}
