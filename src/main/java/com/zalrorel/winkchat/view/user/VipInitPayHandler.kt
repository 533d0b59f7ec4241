package com.zalrorel.winkchat.view.user

/**
 * Holds the VIP screen whose VIP info is reloaded once a payment started there has finished
 * (see VipPayResultCallback).
 */
internal class VipInitPayHandler(val activity: VIPActivity)
