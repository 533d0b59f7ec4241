/*
 * Holds a chat message's text, whether the user sent it, and a mutable fyMessage that starts
 * empty.
 */
package com.zalrorel.winkchat.view.adapter

data class MessageBean(val message: String, val isMe: Boolean, var fyMessage: String = "")
