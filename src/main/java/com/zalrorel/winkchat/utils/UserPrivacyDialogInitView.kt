package com.zalrorel.winkchat.utils

/**
 * The privacy dialog its links work for (activity).
 */
internal typealias UserPrivacyDialogInitView = UserPrivacyInitView
