/*
 * An empty marker class with no fields: receivers can tell it only by its type.
 */
package com.zalrorel.winkchat.bus.busBeans

class CloseRoomPrizeEvent {

}
