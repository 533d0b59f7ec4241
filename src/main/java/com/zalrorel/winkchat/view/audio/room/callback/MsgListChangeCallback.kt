package com.zalrorel.winkchat.view.audio.room.callback

import com.zalrorel.winkchat.view.audio.room.model.ChatMessage

/**
 * The room's message list changed; msgList is the whole current list.
 */
interface MsgListChangeCallback {
    fun onMsgListChange(msgList: List<ChatMessage>)
}
