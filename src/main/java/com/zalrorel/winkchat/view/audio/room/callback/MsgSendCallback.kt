package com.zalrorel.winkchat.view.audio.room.callback

import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage

/**
 * Result of sending a room message; code is the send result code.
 */
interface MsgSendCallback {
    fun onSendMsgResult(code: Int, msg: ChatRoomMessage)
}
