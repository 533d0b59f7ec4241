package com.zalrorel.winkchat.utils

/**
 * The edit dialog its confirm handler works for (activity, dialog, listener, isAutoDismiss).
 */
typealias EditDialogConfig = EditDialogInitView
