/*
 * Receives each Disposable that a network subscription produces, so its owner can keep them.
 * NoNetObserver is a shared instance that does nothing, built lazily through a nested holder
 * class, for callers with nothing to track.
 */
package com.zalrorel.winkchat.model.http;

import io.reactivex.disposables.Disposable;

public interface INetObserver {

    void add(Disposable disposable);


    class NoNetObserver implements INetObserver {

        private NoNetObserver() {

        }

        public static INetObserver.NoNetObserver getInstance() {
            return INetObserver.NoNetObserver.NoNetObserverInstance.mNoNetObserver;
        }

        private static class NoNetObserverInstance {
            private static final INetObserver.NoNetObserver mNoNetObserver = new INetObserver.NoNetObserver();
        }

        @Override
        public void add(Disposable disposable) {

        }
    }

}
