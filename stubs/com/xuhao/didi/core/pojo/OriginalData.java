/*
 * Stands in for OkSocket's OriginalData (not served): one package read from the socket, its header
 * and its body as the reader protocol cut them. The app reads getBodyBytes().
 */
package com.xuhao.didi.core.pojo;

public class OriginalData {

    private byte[] headBytes;
    private byte[] bodyBytes;

    public byte[] getHeadBytes() {
        return headBytes;
    }

    public void setHeadBytes(byte[] headBytes) {
        this.headBytes = headBytes;
    }

    public byte[] getBodyBytes() {
        return bodyBytes;
    }

    public void setBodyBytes(byte[] bodyBytes) {
        this.bodyBytes = bodyBytes;
    }
}
