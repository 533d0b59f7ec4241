/*
 * Stands in for OkSocket's IReaderProtocol (not served), as BaseReaderProtocol implements it: the
 * reader takes getHeaderLength() bytes, then getBodyLength(header, order) bytes of body.
 */
package com.xuhao.didi.core.protocol;

import java.nio.ByteOrder;

public interface IReaderProtocol {

    int getHeaderLength();

    int getBodyLength(byte[] header, ByteOrder byteOrder);
}
