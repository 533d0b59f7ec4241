package com.zalrorel.winkchat.utils.test

/**
 * Ints and their 4 bytes.
 */
object ByteUtils {

    /**
     * Little-endian (native order), as a nine-patch chunk holds its ints.
     */
    @JvmStatic
    fun int2Bytes(value: Int): ByteArray = byteArrayOf(
        value.toByte(), (value ushr 8).toByte(), (value ushr 16).toByte(), (value ushr 24).toByte()
    )

    /**
     * Big-endian (network order), as the socket frames carry their length.
     */
    @JvmStatic
    fun bytes2Int(bytes: ByteArray): Int =
        (bytes[0].toInt() and 0xFF shl 24) or (bytes[1].toInt() and 0xFF shl 16) or
                (bytes[2].toInt() and 0xFF shl 8) or (bytes[3].toInt() and 0xFF)
}
