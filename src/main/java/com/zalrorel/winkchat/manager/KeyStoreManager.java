/*
 * Creates one empty KeyStore of the platform default type when the class loads, and returns that
 * same store to every caller.
 */
package com.zalrorel.winkchat.manager;

import java.security.KeyStore;

public class KeyStoreManager {
    private static final KeyStoreManager ourInstance = new KeyStoreManager();

    public static KeyStoreManager getInstance() {
        return ourInstance;
    }

    private KeyStore trustStore = null;

    public KeyStore getTrustStore() {
        return trustStore;
    }

    private KeyStoreManager() {
        try {
            trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading with a null stream and password initialises an empty store; any exception is
            // only printed.
            trustStore.load(null, null);
        } catch (Exception e) {e.printStackTrace();}

    }
}
