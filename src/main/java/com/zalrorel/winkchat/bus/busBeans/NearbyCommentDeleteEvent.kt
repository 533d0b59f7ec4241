/*
 * An event holding the read-only Int commentId given when it is constructed.
 */
package com.zalrorel.winkchat.bus.busBeans

class NearbyCommentDeleteEvent(val commentId:Int) {
}
