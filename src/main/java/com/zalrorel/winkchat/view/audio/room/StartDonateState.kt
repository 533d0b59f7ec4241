package com.zalrorel.winkchat.view.audio.room

/**
 * What the first-gift error handlers (StartDonateResultOne/Two) need: the room screen, for the pay
 * dialog, and the listener told the gift was not sent.
 */
class StartDonateState(val activity: BaseAudioRoomActivity, val listener: (isSuccess: Boolean) -> Unit)
