package com.zalrorel.winkchat.utils

object DataUtil {

    private var data: Any? = null

    /**
     * setTheData and getTheData in the property form: reading it also clears the slot.
     */
    var theData: Any?
        @JvmName("readTheData") get() = getTheData()
        @JvmName("writeTheData") set(value) {
            data = value
        }

    fun setTheData(any: Any) {
        data = any
    }

    /**
     * One-shot read that clears the slot, so a second call returns null.
     */
    fun <T> getTheData(): T? {
        val cache = data
        data = null

        @Suppress("UNCHECKED_CAST")
        return cache as T?
    }

}
