/*
 * Holds a file-private function that accepts an Intent and ignores it.
 */
package com.zalrorel.winkchat.utils.extend

import android.content.Intent

private val clickJumpNoOpInit: (Intent) -> Unit = {}
