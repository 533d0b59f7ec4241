package com.zalrorel.winkchat.utils

/**
 * One attribute of an analytics event: its name and value.
 */
class UmengEventBean(val key: String, val value: Any)
