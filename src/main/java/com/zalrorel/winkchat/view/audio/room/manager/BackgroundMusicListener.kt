package com.zalrorel.winkchat.view.audio.room.manager

import com.zalrorel.winkchat.utils.InterfaceEventDistributionUtil

/**
 * Room background music events. Progress arrives as max and current Long values; speaker levels
 * give the local level as nullable meSpeak and the others in a map keyed by String.
 */
interface BackgroundMusicListener : InterfaceEventDistributionUtil.ListenersInterface<BackgroundMusicListener> {
    /**
     * Rtc文档上传的音乐失败
     *
     */
    fun onPlayAudioError()

    /**
     * Rtc文档上传的音乐成功
     *
     */
    fun onPlayAudioSuccess()

    /**
     * 当前音乐播放完毕
     */
    fun onPlayAudioFinish()

    /**
     * 播放进度更新 正在播放的音乐
     *
     * @param max           1、ms或者s默认ms。00:03:11|00:00:14 、 60000|100000 、 0.08888888|0.02222222 (将60000|100000除以60000返回)
     * @param current       1、ms或者s默认ms。00:03:11|00:00:14 、 60000|100000 、 0.08888888|0.02222222 (将60000|100000除以60000返回)
     */
    fun onPlayAudioProgress(max: Long, current: Long)

    /**
     * 电台播放列表为空
     */
    fun onMusicListEmptyed()

    /**
     *
     * @param meSpeak      幅值检测，速度低的情况会有点延迟 我
     * @param speakers     幅值检测，速度低的情况会有点延迟 其他人
     */
    fun onReportSpeaker(meSpeak: Int?, speakers: MutableMap<String, Int>?)

    /**
     * 更新音频资源播放状态UI
     * @param state    播放状态，默认播放
     */
    fun onPlayStateUI(state: Boolean)

    /**
     * 当前正在播放的Index
     *
     * @param playIndex
     */
    fun onPlayIndexUpdate(playIndex: Int)

}
