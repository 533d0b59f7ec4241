package com.zalrorel.winkchat.cp

/**
 * Posted on the bus after the CP ring was changed to the goods item ringId.
 */
class ChangeRingBusBean(val ringId: Int)
