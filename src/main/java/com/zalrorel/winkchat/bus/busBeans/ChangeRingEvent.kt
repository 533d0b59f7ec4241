package com.zalrorel.winkchat.bus.busBeans

/**
 * 更换声音事件
 */
class ChangeRingEvent {

}
