package com.zalrorel.winkchat.model.http.retrofit;

import java.security.MessageDigest;

/**
 * The sign sent with each request: the SHA-1 (hex) of the path, the timestamp (seconds) and the
 * app's secret.
 */
public class Sha1 {

    public static String getSecurityAppKey(String path, long timestamp, String secret) {
        return sha1(path + timestamp + secret);
    }

    private static String sha1(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest(text.getBytes("UTF-8"))) {
                sb.append(String.format("%02x", b & 0xFF));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
