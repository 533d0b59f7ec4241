/*
 * Holds one nullable pre-order number string, null until assigned.
 */
package com.zalrorel.winkchat.model.beans

class GoogleOrderBean {
    // 订单号
    var pre_order_no: String? = null
}
