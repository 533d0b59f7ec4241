package com.zalrorel.winkchat.model.beans

class BuyVIPHistoryBean {
    /**
     * The only Long field; every time field is a plain Int that defaults to zero.
     */
    var record_id : Long=0  //id
    var  receiver_uid:String?=null  //接收Id
    var days=0  //购买时日长
    var  price=0  //总价
    var receive_time=0  ///接收时间
    var  price_str:String?=null   //显示价格
    var pay_time  =0  //支付时间
    var pay_channel=0  //支付渠道
    var channel:String?=null   //支付方式
    var  receiver_username:String?=null //接收名字
    var  receive_state=0   //接收状态
    var receive_expired_at=0    //接收过期时间
    var vip_enable_time=0   //开始时间
    var vip_disable_time=0 //结束时间

    var isReSend=false;//是否是补发的

}
