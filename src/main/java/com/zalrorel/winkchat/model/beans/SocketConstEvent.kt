/*
 * Holds the integer constant SOCKET_CONNECT, equal to 100, in a companion object.
 */
package com.zalrorel.winkchat.model.beans

class SocketConstEvent {
    companion object {
        const val SOCKET_CONNECT = 100
    }
}
