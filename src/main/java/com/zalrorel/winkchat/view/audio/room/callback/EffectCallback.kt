package com.zalrorel.winkchat.view.audio.room.callback

/**
 * Sound effect events, keyed by the soundId used at preload.
 */
interface EffectCallback {

    /**
     * [onPreloadResult]
     * @param state 加载的状态
     * @param soundId 音效id以[int]的形式存储起来
     */
    fun onPreloadResult(soundId: Int, state: Boolean)

    /**
     * [onEffectPlayFinish]
     * 当音效播放结束后的回调
     * @param soundId 音效id以[int]的形式存储起来
     */
    fun onEffectPlayFinish(soundId: Int)
}
