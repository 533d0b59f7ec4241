/*
 * Stands in for OkSocket's pulse manager (not served), as SocketManage.kt uses it: once a
 * heartbeat package is set, pulse() sends it every pulseFrequency ms; each answer is fed back with
 * feed(). When pulseFeedLoseTimes beats in a row go unanswered, the connection is taken as lost
 * and closed (the reconnection manager then hears of it).
 */
package com.xuhao.didi.socket.client.sdk.client.connection;

import com.xuhao.didi.core.iocore.interfaces.IPulseSendable;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

public final class PulseManager {

    private final ConnectionManager manager;
    private final AtomicInteger loseTimes = new AtomicInteger();
    private volatile IPulseSendable sendable;
    private Thread thread;

    PulseManager(ConnectionManager manager) {
        this.manager = manager;
    }

    public PulseManager setPulseSendable(IPulseSendable sendable) {
        this.sendable = sendable;
        return this;
    }

    /** Starts (or restarts) the heartbeat. */
    public synchronized void pulse() {
        if (sendable == null) {
            throw new IllegalStateException("No pulse sendable set");
        }
        stop();
        loseTimes.set(0);
        final Thread beat = new Thread("OkSocket pulse") {
            @Override
            public void run() {
                while (isCurrent(this)) {
                    if (loseTimes.getAndIncrement() >= manager.getOption().getPulseFeedLoseTimes()) {
                        stop();
                        manager.closeConnection(new IOException("No answer to " + manager.getOption().getPulseFeedLoseTimes() + " pulses"));
                        return;
                    }
                    manager.send(sendable);
                    try {
                        Thread.sleep(manager.getOption().getPulseFrequency());
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        };
        thread = beat;
        beat.setDaemon(true);
        beat.start();
    }

    /** The server answered a beat. */
    public void feed() {
        loseTimes.set(0);
    }

    private synchronized boolean isCurrent(Thread beat) {
        return thread == beat;
    }

    synchronized void stop() {
        if (thread != null) {
            if (thread != Thread.currentThread()) {
                thread.interrupt();
            }
            thread = null;
        }
    }
}
