/*
 * Exchange-rate and withdrawal limits with optional rate strings, texts and a nullable flag.
 */
package com.zalrorel.winkchat.model.beans

class ExchangeRateInfoBean(val max_draw: Int, val min_draw: Int, val cny_rate: String?, val usd_rate: String?, val note: String?, val tax_text: String?, val bind_text: String?, val payoneer_sw: Boolean?, val payoneer_text: String?, val paypal_text:String?)
