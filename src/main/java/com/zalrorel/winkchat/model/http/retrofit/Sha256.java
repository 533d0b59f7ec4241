/*
 * Returns the lowercase hex SHA-256 of a string's UTF-8 bytes, with two digits per byte, so the
 * result is always 64 characters long.
 */
package com.zalrorel.winkchat.model.http.retrofit;

import java.security.MessageDigest;

/**
 * SHA-256 (hex) of the phone sign-in tokens, which start with SALT.
 */
public class Sha256 {
    public static final String SALT = "SALT_PLACEHOLDER";

    public static String getSHA256(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest(text.getBytes("UTF-8"))) {
                // The mask maps each byte into 0 to 255. For example, -1 becomes 255 and prints as
                // ff.
                sb.append(String.format("%02x", b & 0xFF));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
