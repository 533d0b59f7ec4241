/*
 * Sends a single byte 2 as a packet, marked in the code as version 2.
 */
package com.zalrorel.winkchat.socket;

import com.xuhao.didi.core.iocore.interfaces.ISendable;

public class VersionData implements ISendable {

    // version 2
    @Override
    public byte[] parse() {
        return new byte[]{0x02};
    }
}
