package com.zalrorel.winkchat.view.user

/**
 * The profile screen that the click listeners made while its user info is filled in act on.
 */
class UserInfoDataBlock(val activity: UserInfoActivity)
