package com.zalrorel.winkchat.chatRoom

/**
 * These two values must stay distinct so the two modes can be told apart.
 */
const val RECENT = 0
const val FOLLOW = 1
