/*
 * Stands in for OkSocket's OriginalData (not served): one package read from the socket: its body,
 * cut by the reader protocol. The app reads getBodyBytes().
 */
package com.xuhao.didi.core.pojo;

public class OriginalData {

    private byte[] bodyBytes;

    public byte[] getBodyBytes() {
        return bodyBytes;
    }

    public void setBodyBytes(byte[] bodyBytes) {
        this.bodyBytes = bodyBytes;
    }
}
