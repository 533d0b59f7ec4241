package com.zalrorel.winkchat.bus;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * Keeps subscriptions under a tag so a screen can dispose all of its own at once.
 */
public class DisposableManager {
    private static final DisposableManager instance = new DisposableManager();

    private final Map<String, CompositeDisposable> disposables = new HashMap<>();

    private DisposableManager() {
    }

    public static DisposableManager getInstance() {
        return instance;
    }

    public synchronized void add(String tag, Disposable disposable) {
        CompositeDisposable composite = disposables.get(tag);
        if (composite == null) {
            composite = new CompositeDisposable();
            disposables.put(tag, composite);
        }
        composite.add(disposable);
    }

    /**
     * Disposes every subscription kept under the tag and forgets the tag.
     */
    public synchronized void clear(String tag) {
        CompositeDisposable composite = disposables.remove(tag);
        if (composite != null) {
            composite.dispose();
        }
    }
}
