/*
 * Encrypts a string to bytes and decrypts bytes back to a string with AES in CBC mode. Both
 * methods build the cipher from the same fixed key and IV, so the output of encrypt can be passed
 * to desEncrypt.
 */
package com.zalrorel.winkchat.socket;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Encryption {

    private static final String key = "YOUR_AES_KEY_16B";

    private static final String iv = "YOUR_AES_IV_16BY";

    public static byte[] encrypt(String content) {
        try {
            // getBytes here and new String in desEncrypt both use the platform default charset, so
            // both sides must agree on it for text to round-trip.
            byte[] raw = content.getBytes();
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");//"算法/模式/补码方式"
            SecretKeySpec keySpec = new SecretKeySpec(key.getBytes(), "AES");//"算法"
            IvParameterSpec iv = new IvParameterSpec(Encryption.iv.getBytes());//使用iv作为CBC向量的初始化
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, iv);
            byte[] encrypted = cipher.doFinal(raw);
            return encrypted;
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure is printed and reported as an empty array instead of an exception;
            // desEncrypt likewise returns an empty string.
            return new byte[0];
        }
    }

    public static String desEncrypt(byte[] encrypted) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");//"算法/模式/补码方式"
            SecretKeySpec secretKeySpec = new SecretKeySpec(key.getBytes(), "AES");//"算法"
            IvParameterSpec iv = new IvParameterSpec(Encryption.iv.getBytes());//CBC模式特有参数
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, iv);
            byte[] decrypted = cipher.doFinal(encrypted);
            return new String(decrypted);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

}
