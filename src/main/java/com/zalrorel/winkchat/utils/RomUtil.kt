package com.zalrorel.winkchat.utils

import android.os.Build

/**
 * Which vendor system the phone runs.
 */
object RomUtil {

    /**
     * The maker of the phone's system, e.g. "Xiaomi".
     */
    @JvmStatic
    fun getName(): String = Build.MANUFACTURER ?: ""

    @JvmStatic
    fun isMiui(): Boolean = getName().equals("Xiaomi", ignoreCase = true)
}
