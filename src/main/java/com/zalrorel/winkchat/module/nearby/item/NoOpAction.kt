/*
 * Shared () -> Unit whose invoke does nothing.
 */
package com.zalrorel.winkchat.module.nearby.item

object NoOpAction : (() -> Unit) {
    override fun invoke() {
    }
}
