/*
 * Stands in for OkSocket's AbsLoopThread (not served), as X2ReconnectionManager extends it: start()
 * runs beforeLoop() once and then runInLoopThread() again and again on a new thread until
 * shutdown(); loopFinish gets the exception that ended the loop, or null. It can be started again
 * after it has shut down.
 */
package com.xuhao.didi.socket.common.interfaces.basic;

public abstract class AbsLoopThread implements Runnable {

    private volatile Thread thread;
    private volatile boolean isShutdown = true;

    public synchronized void start() {
        if (!isShutdown) {
            return;
        }
        isShutdown = false;
        thread = new Thread(this, getClass().getSimpleName());
        thread.start();
    }

    @Override
    public final void run() {
        Thread self = Thread.currentThread();
        Exception error = null;
        try {
            beforeLoop();
            while (thread == self && !isShutdown) {
                runInLoopThread();
            }
        } catch (Exception e) {
            error = e;
        } finally {
            synchronized (this) {
                if (thread == self) {
                    thread = null;
                    isShutdown = true;
                }
            }
            loopFinish(error);
        }
    }

    protected void beforeLoop() throws Exception {
    }

    protected abstract void runInLoopThread() throws Exception;

    protected abstract void loopFinish(Exception e);

    public synchronized void shutdown() {
        isShutdown = true;
        thread = null;
    }

    public boolean isShutdown() {
        return isShutdown;
    }
}
