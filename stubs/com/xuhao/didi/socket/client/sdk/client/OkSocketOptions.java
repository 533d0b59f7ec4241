/*
 * Stands in for OkSocket's OkSocketOptions (not served), as SocketManage.kt and
 * X2ReconnectionManager use it: the reader protocol, connect timeout, read/write chunk sizes,
 * heartbeat period (ms) and how many unanswered beats end the connection, the reconnection
 * manager, TLS, and whether the connection is to be held (reconnected).
 * Builder(options) copies a set of options; the setters change the copy.
 */
package com.xuhao.didi.socket.client.sdk.client;

import com.xuhao.didi.core.protocol.IReaderProtocol;
import com.xuhao.didi.socket.client.sdk.client.connection.AbsReconnectionManager;

import java.nio.ByteOrder;

public final class OkSocketOptions {

    private IReaderProtocol readerProtocol;
    private int connectTimeoutSecond = 10;
    private int readPackageBytes = 1024;
    private int writePackageBytes = 1024;
    private long pulseFrequency = 10 * 1000;
    private int pulseFeedLoseTimes = 3;
    private AbsReconnectionManager reconnectionManager;
    private OkSocketSSLConfig sslConfig;
    private boolean connectionHolden = true;
    private ByteOrder readByteOrder = ByteOrder.BIG_ENDIAN;

    private OkSocketOptions() {
    }

    /**
     * In this stub the default options leave the reader protocol and the reconnection manager
     * null, so the connection has neither until the Builder sets them. OkSocket's own getDefault()
     * fills both with the library's default reader protocol and default reconnect manager.
     */
    public static OkSocketOptions getDefault() {
        return new OkSocketOptions();
    }

    public IReaderProtocol getReaderProtocol() {
        return readerProtocol;
    }

    public int getConnectTimeoutSecond() {
        return connectTimeoutSecond;
    }

    public int getReadPackageBytes() {
        return readPackageBytes;
    }

    public int getWritePackageBytes() {
        return writePackageBytes;
    }

    public long getPulseFrequency() {
        return pulseFrequency;
    }

    public int getPulseFeedLoseTimes() {
        return pulseFeedLoseTimes;
    }

    public AbsReconnectionManager getReconnectionManager() {
        return reconnectionManager;
    }

    public OkSocketSSLConfig getSslConfig() {
        return sslConfig;
    }

    public boolean isConnectionHolden() {
        return connectionHolden;
    }

    public ByteOrder getReadByteOrder() {
        return readByteOrder;
    }

    public static final class Builder {
        private final OkSocketOptions options = new OkSocketOptions();

        public Builder(OkSocketOptions from) {
            options.readerProtocol = from.readerProtocol;
            options.connectTimeoutSecond = from.connectTimeoutSecond;
            options.readPackageBytes = from.readPackageBytes;
            options.writePackageBytes = from.writePackageBytes;
            options.pulseFrequency = from.pulseFrequency;
            options.pulseFeedLoseTimes = from.pulseFeedLoseTimes;
            options.reconnectionManager = from.reconnectionManager;
            options.sslConfig = from.sslConfig;
            options.connectionHolden = from.connectionHolden;
            options.readByteOrder = from.readByteOrder;
        }

        public void setReaderProtocol(IReaderProtocol readerProtocol) {
            options.readerProtocol = readerProtocol;
        }

        public void setConnectTimeoutSecond(int connectTimeoutSecond) {
            options.connectTimeoutSecond = connectTimeoutSecond;
        }

        public void setReadPackageBytes(int readPackageBytes) {
            options.readPackageBytes = readPackageBytes;
        }

        public void setWritePackageBytes(int writePackageBytes) {
            options.writePackageBytes = writePackageBytes;
        }

        public void setPulseFrequency(long pulseFrequency) {
            options.pulseFrequency = pulseFrequency;
        }

        public void setPulseFeedLoseTimes(int pulseFeedLoseTimes) {
            options.pulseFeedLoseTimes = pulseFeedLoseTimes;
        }

        public AbsReconnectionManager getReconnectionManager() {
            return options.reconnectionManager;
        }

        public void setReconnectionManager(AbsReconnectionManager reconnectionManager) {
            options.reconnectionManager = reconnectionManager;
        }

        public OkSocketSSLConfig getSslConfig() {
            return options.sslConfig;
        }

        public void setSslConfig(OkSocketSSLConfig sslConfig) {
            options.sslConfig = sslConfig;
        }

        public OkSocketOptions build() {
            return new Builder(options).options;
        }
    }
}
