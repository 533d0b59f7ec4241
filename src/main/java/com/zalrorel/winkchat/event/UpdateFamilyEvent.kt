package com.zalrorel.winkchat.event

/**
 * 刷新公会
 */
class UpdateFamilyEvent(val type: String)
