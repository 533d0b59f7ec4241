package com.zalrorel.winkchat.bus.busBeans

/**
 * A moment was liked or unliked; PositionTag names the screen that did it, so that screen can skip
 * its own event.
 */
class RxZanBean(val feedId: Long, val PositionTag: String?, val isLike: Boolean)
