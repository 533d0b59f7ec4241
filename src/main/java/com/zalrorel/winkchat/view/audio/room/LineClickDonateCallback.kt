package com.zalrorel.winkchat.view.audio.room

/**
 * The room screen a combo tap's error handler (LineClickDonateResult) offers the pay dialog on.
 */
internal class LineClickDonateCallback(val activity: BaseAudioRoomActivity)
