package com.zalrorel.winkchat.view.user

/**
 * Intent extra key; its value is one of the TYPE_ constants.
 */
const val KEY_TYPE = "key_type"

const val TYPE_DIAMOND = 0 //type 钻石
const val TYPE_COIN = 1   //type 金币
const val TYPE_BEAN = 2   //type 樱桃（豆）

const val DATA_LIMIT = 20 //一页显示的数据条数
