package com.zalrorel.winkchat.bus.busBeans

/**
 * 发送GPS定位消息
 */
class GPSEvent(val cityName:String?, val cityCode:String?){

}
