/*
 * Supplies a zero-argument callback whose invocation does nothing and returns Unit.
 */
package com.zalrorel.winkchat.view.user

internal object BuyCoinEmptyAction : Function0<Unit> {
  override operator fun invoke(): Unit {
  }
}
