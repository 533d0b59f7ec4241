package com.zalrorel.winkchat.bus.busBeans

/**
 * 主页底部Tab切换事件
 */
open class  MainHomeTabChangedEvent{
}
