/*
 * Holds a lambda that takes nothing and does nothing when called.
 */
package com.zalrorel.winkchat.view

val emptyDailySignAction: () -> Unit = {}
