/*
 * A data class with one Int unReadNum, from which its equals and toString are built.
 */
package com.zalrorel.winkchat.bus.busBeans

data class UnReadMsgEvent(val unReadNum:Int)
