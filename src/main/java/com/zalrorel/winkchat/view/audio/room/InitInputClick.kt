package com.zalrorel.winkchat.view.audio.room

/**
 * A tap on the room's chat input: ShowInputKeyboardAction shows the keyboard for activity's input.
 */
internal class InitInputClick(val activity: AudienceAudioRoomActivity)
