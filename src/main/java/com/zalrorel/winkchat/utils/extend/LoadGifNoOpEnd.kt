/*
 * Holds a file-private callback that takes no arguments and does nothing.
 */
package com.zalrorel.winkchat.utils.extend

private val loadGifNoOpEnd: () -> Unit = {}
