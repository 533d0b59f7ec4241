/*
 * Immutable covariant three-value tuple with data-class equality, copy and destructuring.
 */
package com.zalrorel.winkchat.utils

data class Pair3<out ONE, out TWO, out THREE>(val one: ONE,
                                              val two: TWO,
                                              val three: THREE)
