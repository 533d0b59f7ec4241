/*
 * Frames incoming data for the socket library. Until the connection status reaches 2, each frame
 * is a one-byte handshake reply with no body. After that, a 4-byte header holds the body length.
 */
package com.zalrorel.winkchat.socket;

import com.zalrorel.winkchat.utils.LogUtil;
import com.zalrorel.winkchat.utils.test.ByteUtils;
import com.xuhao.didi.core.protocol.IReaderProtocol;

import java.nio.ByteOrder;

public class BaseReaderProtocol implements IReaderProtocol {

    @Override
    public int getHeaderLength() {
        return SocketManage.getSocket().getCurrConnStatus() >= 2 ? 4 : 1;
    }

    @Override
    public int getBodyLength(byte[] bytes, ByteOrder byteOrder) {
        if (SocketManage.getSocket().getCurrConnStatus() < 2) {
            byte responseCode = bytes[0];
            LogUtil.e("SocketManage",SocketManage.getSocket().getCurrConnStatus()+"-getBodyLength-"+responseCode);
            // A reply of 0x01 starts sending and 0x02 disconnects; any other byte is only logged.
            // Returning 0 means no body is read for this frame.
            if (responseCode == 0x01) {
                SocketManage.getSocket().startSendData();
            } else if (responseCode == 0x02){
                SocketManage.getSocket().disconnect();
            }
            return 0;
        }
        int lenBody = ByteUtils.bytes2Int(bytes);
        return lenBody;
    }
}
