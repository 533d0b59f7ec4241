/*
 * Stands in for OkSocket's AbsReconnectionManager (not served), as X2ReconnectionManager extends
 * it: a receiver that the connection manager attaches when it is set in the options, and that is
 * told of connection failures and of disconnections the app did not ask for. mConnectionManager and
 * mDetach are what the subclass reads.
 */
package com.xuhao.didi.socket.client.sdk.client.connection;

import com.xuhao.didi.socket.client.sdk.client.action.SocketActionAdapter;

public abstract class AbsReconnectionManager extends SocketActionAdapter {

    protected volatile IConnectionManager mConnectionManager;
    protected volatile boolean mDetach;

    public synchronized void attach(IConnectionManager manager) {
        if (mConnectionManager != null) {
            mConnectionManager.unRegisterReceiver(this);
        }
        mDetach = false;
        mConnectionManager = manager;
        manager.registerReceiver(this);
    }

    public synchronized void detach() {
        mDetach = true;
        if (mConnectionManager != null) {
            mConnectionManager.unRegisterReceiver(this);
        }
    }
}
