/*
 * Singleton flag: the first umInit call sets it, and later calls return immediately.
 */
package com.zalrorel.winkchat.view

object InitManager {
    private var umInit = false

    fun umInit() {
        if (umInit) return
        umInit = true
    }
}
