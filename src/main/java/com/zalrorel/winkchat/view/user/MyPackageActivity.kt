package com.zalrorel.winkchat.view.user

/**
 * The bag screen that the mall, the "Me" page and the come-back gift open; it is written as
 * BackMyPackageActivity.
 */
typealias MyPackageActivity = BackMyPackageActivity
