/*
 * SpName constants, one per preference store, exposed as static fields to Java callers through
 * @JvmField.
 */
package com.zalrorel.winkchat.utils

object SPFileName{
    @JvmField
    val MATCH_SP_FILENAME = SpName("match")
    @JvmField
    val LANGUAGE = SpName("language")
    @JvmField
    val VIP = SpName("vip")
    @JvmField
    val MEIYAN = SpName("meiyan")
    @JvmField
    val VIDEO_ROOM = SpName("video")
    @JvmField
    val RED = SpName("red")

    @JvmField
    val CONFIG = SpName("red")


}
