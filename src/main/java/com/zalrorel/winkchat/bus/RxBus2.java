package com.zalrorel.winkchat.bus;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/**
 * App-wide event bus: post sends an event to every observer subscribed to its class at that
 * moment (nothing is kept for later subscribers).
 */
public class RxBus2 {
    public static final RxBus2 instance = new RxBus2();

    private final Subject<Object> bus = PublishSubject.create().toSerialized();

    private RxBus2() {
    }

    public static RxBus2 getInstance() {
        return instance;
    }

    public void post(Object event) {
        bus.onNext(event);
    }

    /**
     * Events of the given class (or its subclasses) posted from now on.
     */
    public <T> Observable<T> toObservable(Class<T> eventType) {
        return bus.ofType(eventType);
    }
}
