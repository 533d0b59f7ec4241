package com.zalrorel.winkchat.bus.busBeans

/**
 * 更换用户头像后，通知改变视图
 */
class HeadChangeEvent {

}
