package com.zalrorel.winkchat.chatRoom

/**
 * The chat-room tab of the home screen: the room labels with their lists, search and room creation.
 */
typealias HomeChatFragment = ChatRoomFragment
