package com.zalrorel.winkchat.view.user

/**
 * 默认显示页面的标识key
 */
const val default_page_key: String = "default_page_key"
