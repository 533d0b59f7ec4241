/*
 * Declares MuteEvent, an empty class with no fields or methods.
 */
package com.zalrorel.winkchat.chatRoom.ludo

class MuteEvent {
}
