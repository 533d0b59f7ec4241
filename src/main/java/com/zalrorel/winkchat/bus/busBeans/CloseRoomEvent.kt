/*
 * An event holding one read-only Int roomId, set when it is built.
 */
package com.zalrorel.winkchat.bus.busBeans

class CloseRoomEvent(val roomId: Int) {
}
