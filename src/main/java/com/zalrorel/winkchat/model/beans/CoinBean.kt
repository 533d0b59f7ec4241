/*
 * Holds a single coin count as an immutable value.
 */
package com.zalrorel.winkchat.model.beans

class CoinBean(val coin: Int)
