package com.zalrorel.winkchat.view.audio.room.manager

import com.zalrorel.winkchat.view.audio.room.adapter.MeLocalMedia

/**
 * 音乐播放器接口定义，抽象层为开发提供接口
 *
 */
interface BackgroundMusicManager {

    /**
     * 初始化音乐播放器
     *
     */
    fun initBackgroundMusicManager()

    /**
     * 播放音乐
     *
     * @param path     文件绝对路径
     * @param volume   播放音量
     * @param loopback 是否本地回路
     * @param cycle    循环播放次数 0立即播放
     * @param replace  是否替换
     */
    fun startAudio(
        path: String,
        volume: Float,
        loopback: Boolean = false,
        cycle: Int = 0,
        replace: Boolean = false
    ): Boolean

    /**
     * 暂停当前音乐
     *
     */
    fun pauseAudio(): Boolean

    /**
     * 恢复当前音乐
     *
     */
    fun resumeAudio(): Boolean

    /**
     * 结束当前音乐
     *
     */
    fun stopAudio(): Boolean

    /**
     * 调节音量
     *
     * @param volume 音乐音量
     */
    fun setAudioVolume(volume: Float): Boolean

    /**
     * 快进
     *
     * @param ms 100 定位100ms
     */
    fun seekAudio(ms: Long): Boolean

    /**
     * 释放当前音乐播放器
     *
     */
    fun unInitBackgroundMusicManager()

    /**
     * Unlike the start, pause, resume, stop, volume and seek calls, this returns no Boolean, so
     * callers get no success result. Which track comes next rests with the implementation, as
     * playIndex, playMusicMode and musicList below are all writable.
     */
    fun playNextMusic()//播放下一首

    /**
     * 当前正在播放的背景音乐下标
     *
     */
    var playIndex: Int

    /**
     * 背景音乐的播放模式
     *
     */
    var playMusicMode: Int

    /**
     * 背景音乐播放列表,外部也可以修改
     *
     */
    var musicList: ArrayList<MeLocalMedia>


    /**
     * 播放器播放状态
     *
     */
    var musicState: Int

    /**
     * 背景音乐音量
     *
     */
    var backgroundMusicVolume: Int

    /**
     * 是否更改了音乐列表
     *
     */
    var editMusiced: Boolean

}
