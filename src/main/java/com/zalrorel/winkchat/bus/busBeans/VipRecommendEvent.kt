/*
 * Has no fields, so any two instances carry the same information.
 */
package com.zalrorel.winkchat.bus.busBeans

class VipRecommendEvent {
//接收到对方给自己推荐VIP的事件
}
