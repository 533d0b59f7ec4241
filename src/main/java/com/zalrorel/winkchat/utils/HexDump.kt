package com.zalrorel.winkchat.utils

/**
 * Bytes as lower-case hex text.
 */
object HexDump {

    @JvmStatic
    fun toHex(bytes: ByteArray): String = bytes.joinToString("") { String.format("%02x", it.toInt() and 0xFF) }
}
