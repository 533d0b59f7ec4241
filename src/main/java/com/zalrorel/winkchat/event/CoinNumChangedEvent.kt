/*
 * Plain event object that carries an integer type, which defaults to 1.
 */
package com.zalrorel.winkchat.event

class CoinNumChangedEvent(var type: Int? = 1)
