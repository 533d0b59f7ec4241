/*
 * A shared no-op () -> Unit for callers that need a callback with no effect.
 */
package com.zalrorel.winkchat.utils

internal object SelectPhotoDialogEmptyAction : () -> Unit {
    override fun invoke() = doNothing()
    fun doNothing() {}
}
