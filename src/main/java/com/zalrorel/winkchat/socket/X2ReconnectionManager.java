/*
 * Turns socket events from the connection library into reconnection attempts and network banner
 * updates via BaseActivity.showNetInfo. A disconnection or failed connection starts one loop
 * thread if it is stopped, and success stops it and zeroes the failure count. The thread sleeps
 * for a delay that grows with failures. If it is still attached and not connected, it sets the
 * shared connection status to 1 and calls connect.
 */
package com.zalrorel.winkchat.socket;

import com.zalrorel.winkchat.utils.LogUtil;
import com.zalrorel.winkchat.view.BaseActivity;
import com.tencent.bugly.crashreport.CrashReport;
import com.xuhao.didi.socket.client.sdk.client.ConnectionInfo;
import com.xuhao.didi.socket.client.sdk.client.connection.AbsReconnectionManager;
import com.xuhao.didi.socket.common.interfaces.basic.AbsLoopThread;
import com.xuhao.didi.socket.common.interfaces.utils.ThreadUtils;

public class X2ReconnectionManager extends AbsReconnectionManager {
    private volatile ReconnectTestingThread mReconnectTestingThread;
    /**
     * Raised on each failed attempt and read by the loop thread to lengthen its wait; reset on
     * success.
     */
    private int mConnectionFailedTimes;

    public X2ReconnectionManager() {
        super();
        mConnectionFailedTimes = 0;
        mReconnectTestingThread = new ReconnectTestingThread();
    }


    @Override
    public void onSocketDisconnection(ConnectionInfo info, String action, Exception e) {
        LogUtil.e("SocketManage", "-onSocketDisconnection-  " + action + "  " + e.getMessage());
        reconnectDelay();
        BaseActivity.Companion.showNetInfo(true,1);
    }

    @Override
    public void onSocketConnectionSuccess(ConnectionInfo info, String action) {
        LogUtil.e("SocketManage", "-onSocketConnectionSuccess-");
        resetThread();
        mConnectionFailedTimes = 0;
        BaseActivity.Companion.showNetInfo(false,null);
    }

    @Override
    public void onSocketConnectionFailed(ConnectionInfo info, String action, Exception e) {
        LogUtil.e("SocketManage", "-onSocketConnectionFailed-");
        mConnectionFailedTimes++;
        BaseActivity.Companion.showNetInfo(true,1);
        reconnectDelay();
    }

    private synchronized void resetThread() {
        if(mReconnectTestingThread != null) {
            mReconnectTestingThread.shutdown();
        }
    }

    private void reconnectDelay() {
        // Locking on the thread keeps two close callbacks from both seeing it stopped and starting
        // it twice.
        synchronized (mReconnectTestingThread) {
            if(mReconnectTestingThread.isShutdown()) {
                mReconnectTestingThread.start();
            }
        }
    }

    private class ReconnectTestingThread extends AbsLoopThread {

        @Override
        protected void beforeLoop() throws Exception {
            super.beforeLoop();
        }

        @Override
        protected void runInLoopThread() throws Exception {
            if(mDetach) {
                LogUtil.e("SocketManage","ReconnectionManager already detached by framework.We decide gave up this reconnection mission!");
                shutdown();
                return;
            }
            // Waits 5 s plus 5 s per failure, capped at 30 s: 0 failures give 5000 ms, 2 give
            // 15000 ms, 5 or more give 30000 ms.
            int sleepTime = Math.min(5000 * 6, 5000 + (mConnectionFailedTimes * 5000));
            LogUtil.e("SocketManage","Reconnect after " + sleepTime + " mills ...");
            ThreadUtils.sleep(sleepTime);
            // Checked again because detach can happen during the sleep.
            if(mDetach) {
                LogUtil.e("SocketManage","ReconnectionManager already detached by framework.We decide gave up this reconnection mission!");
                shutdown();
                return;
            }
            if (!mConnectionManager.isConnect()) {
                if (mConnectionManager.getOption().isConnectionHolden()) {
                    ConnectionInfo info = mConnectionManager.getRemoteConnectionInfo();
                    LogUtil.e("SocketManage","Reconnect the server " + info.getIp() + ":" + info.getPort() + " ...");
                    synchronized (mConnectionManager) {
                        // Status 1 marks an attempt in progress, so no second connect starts while
                        // one is pending; the check and the set both run under the manager's lock.
                        if (mConnectionManager.isConnect() || SocketManage.getSocket().getCurrConnStatus() == 1) {
                            shutdown();
                        } else {
                            SocketManage.getSocket().setCurrConnStatus(1);
                            BaseActivity.Companion.showNetInfo(true,2);
                            mConnectionManager.connect();
                        }
                    }
                    // Returns without shutdown, so the loop runs again: it sleeps, then stops if
                    // connected or if status is still 1.
                    return;
                }
                // Without the connection-holden option, the manager detaches instead of retrying.
                detach();
            }

            shutdown();
        }

        @Override
        protected void loopFinish(Exception e) {
            // The exception handed over when the loop ends is sent to Bugly as a caught exception.
            CrashReport.postCatchedException(e);
        }
    }

    @Override
    public void detach() {
        super.detach();
    }

    @Override
    public boolean equals(Object o) {
        if(this == o) {
            return true;
        }
        if(o == null || getClass() != o.getClass()) {
            return false;
        }
        // Any two instances of this class count as equal, whatever their state.
        return true;
    }
}
