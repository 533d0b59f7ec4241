package com.zalrorel.winkchat.bus.busBeans

//成功开通青少年模式
class TeenagerOpenedEvent {

}
