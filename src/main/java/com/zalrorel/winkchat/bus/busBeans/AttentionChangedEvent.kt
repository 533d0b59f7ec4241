/*
 * A mutable event with a userId string and an Int from, defaulting to "" and 0.
 */
package com.zalrorel.winkchat.bus.busBeans

class AttentionChangedEvent {
    var userId = ""
    var from = 0
}
