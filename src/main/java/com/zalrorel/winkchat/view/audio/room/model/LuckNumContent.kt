/*
 * Client-defined luckNum message carrying a nullable lucky number string.
 */
package com.zalrorel.winkchat.view.audio.room.model

class LuckNumContent : ClientDiyMessageContent(ClientDiyMsgType.luckNum) {
    var luckNum: String? = null
}
