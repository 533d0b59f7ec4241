/*
 * AES helpers keyed by AES_SECRET: aesEncrypt returns Base64-encoded ciphertext of a string, and
 * aesDecrypt turns ciphertext bytes back into a string.
 */
package com.zalrorel.winkchat.socket

import android.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

val AES_SECRET = "PLACEHOLDER_KEY0"

fun aesEncrypt(inpute: String): ByteArray {
    val instance = Cipher.getInstance("AES")
    // The key must be 16, 24 or 32 bytes long, or init throws.
    instance.init(Cipher.ENCRYPT_MODE, SecretKeySpec(AES_SECRET.toByteArray(), "AES"))
    val doFinal = instance.doFinal(inpute.toByteArray())
    return Base64.encode(doFinal, doFinal.size)
}

fun aesDecrypt(input: ByteArray): String {
    val instance = Cipher.getInstance("AES")
    instance.init(Cipher.DECRYPT_MODE, SecretKeySpec(AES_SECRET.toByteArray(), "AES"))
    val doFinal = instance.doFinal(input)
    return String(doFinal)
}
