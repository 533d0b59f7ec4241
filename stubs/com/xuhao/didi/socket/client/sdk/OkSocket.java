/*
 * Stands in for OkSocket's entry point (not served): open(info) gives the connection manager of a
 * TCP client for that server (SocketManage.kt opens one and keeps it).
 */
package com.xuhao.didi.socket.client.sdk;

import com.xuhao.didi.socket.client.sdk.client.ConnectionInfo;
import com.xuhao.didi.socket.client.sdk.client.connection.ConnectionManager;
import com.xuhao.didi.socket.client.sdk.client.connection.IConnectionManager;

public class OkSocket {

    public static IConnectionManager open(ConnectionInfo info) {
        return new ConnectionManager(info);
    }
}
