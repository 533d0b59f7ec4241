package com.zalrorel.winkchat.view.audio.room.plugin

/**
 * @Desc: 语音房插件
 */
interface AudioRoomPlugin {
}
