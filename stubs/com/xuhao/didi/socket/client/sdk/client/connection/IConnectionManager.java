/*
 * Stands in for OkSocket's IConnectionManager (not served), with the calls SocketManage.kt,
 * SocketRequest.kt and X2ReconnectionManager make: receivers, options, the server to use, connect,
 * disconnect, send, the pulse manager and the connection state.
 */
package com.xuhao.didi.socket.client.sdk.client.connection;

import com.xuhao.didi.core.iocore.interfaces.ISendable;
import com.xuhao.didi.socket.client.sdk.client.ConnectionInfo;
import com.xuhao.didi.socket.client.sdk.client.OkSocketOptions;
import com.xuhao.didi.socket.client.sdk.client.action.ISocketActionListener;

public interface IConnectionManager {

    void registerReceiver(ISocketActionListener receiver);

    void unRegisterReceiver(ISocketActionListener receiver);

    OkSocketOptions getOption();

    /** Takes new options; a new reconnection manager in them replaces the old one. */
    void option(OkSocketOptions options);

    /** The server used from the next connect() on. */
    void switchConnectionInfo(ConnectionInfo info);

    ConnectionInfo getRemoteConnectionInfo();

    /** Connects in the background; the receivers hear of success or failure. */
    void connect();

    /** Closes the connection; it is not reconnected by the reconnection manager. */
    void disconnect();

    boolean isConnect();

    /** Queues the package for writing; dropped when not connected. */
    void send(ISendable sendable);

    PulseManager getPulseManager();
}
