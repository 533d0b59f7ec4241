/*
 * Builds a TLS context whose only trust manager comes from the key store passed in, then hands
 * every socket and cipher-suite call to that context's factory. getSSLContext and getTrustManager
 * expose the same pair, so an HTTP client can be given both this factory and its matching trust
 * manager.
 */
package com.zalrorel.winkchat.model.http.retrofit;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * TLS sockets that trust the certificates of the given key store, for the HTTP client and the
 * socket connection.
 */
public class SSLSocketFactoryImp extends SSLSocketFactory {
    private final SSLContext sslContext;
    private final X509TrustManager trustManager;

    public SSLSocketFactoryImp(KeyStore keyStore) throws GeneralSecurityException {
        // The factory uses the platform's default trust algorithm, but init(keyStore) makes it
        // trust the certificates in that store instead of the system store.
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init(keyStore);
        X509TrustManager x509 = null;
        // The first X509 trust manager the factory returns is used. If there is none, the
        // constructor throws, so neither field is ever left null.
        for (TrustManager manager : factory.getTrustManagers()) {
            if (manager instanceof X509TrustManager) {
                x509 = (X509TrustManager) manager;
                break;
            }
        }
        if (x509 == null) {
            throw new GeneralSecurityException("no X509TrustManager");
        }
        trustManager = x509;
        sslContext = SSLContext.getInstance("TLS");
        // With null key managers no client certificate is offered, and with a null random source
        // the provider uses its default.
        sslContext.init(null, new TrustManager[]{trustManager}, null);
    }

    public SSLContext getSSLContext() {
        return sslContext;
    }

    public X509TrustManager getTrustManager() {
        return trustManager;
    }

    @Override
    public String[] getDefaultCipherSuites() {
        // Each override asks sslContext for its socket factory again and passes the same arguments
        // on, so all sockets share the trust set up above.
        return sslContext.getSocketFactory().getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return sslContext.getSocketFactory().getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        return sslContext.getSocketFactory().createSocket(s, host, port, autoClose);
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return sslContext.getSocketFactory().createSocket(host, port);
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return sslContext.getSocketFactory().createSocket(host, port, localHost, localPort);
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return sslContext.getSocketFactory().createSocket(host, port);
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return sslContext.getSocketFactory().createSocket(address, port, localAddress, localPort);
    }
}
