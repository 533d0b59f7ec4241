package com.zalrorel.winkchat.utils

/**
 * The coin purchase sheet its click handlers work for (activity, mId).
 */
typealias BottomPayDialogContext = BottomPayInitView
