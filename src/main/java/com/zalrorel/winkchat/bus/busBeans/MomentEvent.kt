package com.zalrorel.winkchat.bus.busBeans

/**
 * 动态
 */
class MomentEvent : MainHomeTabChangedEvent(){

}
