package com.zalrorel.winkchat.chatgroup.fragment

/**
 * Owner of the message list's height and scroll-state callbacks (MsgListHeightUpdateListener,
 * MsgListStateCallback): it hands them the team chat fragment whose list they resize.
 */
class MsgListCallbackOwner(val fragment: TeamChatFragment)
