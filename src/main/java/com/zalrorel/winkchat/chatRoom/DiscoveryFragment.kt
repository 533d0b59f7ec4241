package com.zalrorel.winkchat.chatRoom

//聊天室列表类型
const val ITEM_TYPE_COUNTRY = 0
/**
 * Each list item type needs its own distinct value.
 */
const val ITEM_TYPE_LABEL = 1
const val ITEM_TYPE_BANNER = 2
const val ITEM_TYPE_ROOM = 3
