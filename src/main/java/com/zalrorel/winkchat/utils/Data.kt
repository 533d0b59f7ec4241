/*
 * Holds one immutable record of a Long time, an Int event and a JSON string.
 */
package com.zalrorel.winkchat.utils

data class Data(val time: Long, val event: Int, val json: String)
