/*
 * Stands in for OkSocket's OkSocketSSLConfig (not served), as SocketManage.kt builds it: a custom
 * SSLSocketFactory makes the connection TLS over the TCP socket.
 */
package com.xuhao.didi.socket.client.sdk.client;

import javax.net.ssl.SSLSocketFactory;

public final class OkSocketSSLConfig {

    private final SSLSocketFactory customSSLFactory;

    private OkSocketSSLConfig(SSLSocketFactory customSSLFactory) {
        this.customSSLFactory = customSSLFactory;
    }

    public SSLSocketFactory getCustomSSLFactory() {
        return customSSLFactory;
    }

    public static final class Builder {
        private SSLSocketFactory customSSLFactory;

        public SSLSocketFactory getCustomSSLFactory() {
            return customSSLFactory;
        }

        public void setCustomSSLFactory(SSLSocketFactory customSSLFactory) {
            this.customSSLFactory = customSSLFactory;
        }

        public OkSocketSSLConfig build() {
            return new OkSocketSSLConfig(customSSLFactory);
        }
    }
}
