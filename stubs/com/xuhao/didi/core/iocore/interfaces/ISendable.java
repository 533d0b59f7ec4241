/*
 * Stands in for OkSocket's ISendable (not served): a package the app hands to
 * IConnectionManager.send; parse() gives the bytes written to the socket (TcpSendData, HeaderData,
 * VersionData).
 */
package com.xuhao.didi.core.iocore.interfaces;

public interface ISendable {

    byte[] parse();
}
