/*
 * Event object carrying only a goods id, which can be reassigned after construction.
 */
package com.zalrorel.winkchat.model.beans.bag

class BuyRingEvent(
    var goods_id: Int
)
