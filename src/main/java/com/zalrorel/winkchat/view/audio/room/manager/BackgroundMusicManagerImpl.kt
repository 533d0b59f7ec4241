/*
 * Singleton that plays background music in an audio room through RtcCapabilitiesManager's audio
 * mixing calls, keeping a playlist, a current index, a play mode and a play state. Assigning
 * playIndex drives playback: its observer starts mixing for the track at that index, or stops
 * mixing when the index is out of range, unless editMusiced skips one change. The callbacks
 * registered in initBackgroundMusicManager post onto HandlerPool, where a finished track moves on
 * through playNextMusic and a failed one moves the index forward. The playlist overrides remove
 * and clear so that they delete stored entries, fix the index and notify listeners.
 */
package com.zalrorel.winkchat.view.audio.room.manager

import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.utils.HandlerPool
import com.zalrorel.winkchat.utils.InterfaceEventDistributionUtil
import com.zalrorel.winkchat.utils.ThreadPool
import com.zalrorel.winkchat.utils.extend.e
import com.zalrorel.winkchat.utils.extend.showToast
import com.zalrorel.winkchat.view.audio.room.AudioRoomActivity
import com.zalrorel.winkchat.view.audio.room.adapter.MeLocalMedia
import com.zalrorel.winkchat.view.audio.room.db.ExitMusicBean
import java.util.Random
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.properties.Delegates

/**
 * 背景音乐管理者
 */
object BackgroundMusicManagerImpl : BackgroundMusicManager {

    const val constNumber = 2

    /**
     * The setter halves what is assigned, so setting 30 stores 15. The initial 15 does not pass
     * through the setter. The value is later divided by 100, so 15 becomes a mixing volume of
     * 0.15.
     */
    override var backgroundMusicVolume = 15
        set(value) {
            field = value / constNumber
        }

    /**
     * Events are raised by calling this one object, which reaches the listeners added through
     * setListener.
     */
    val listeners: BackgroundMusicListener = InterfaceEventDistributionUtil.createProxy<BackgroundMusicListener>()

    /**
     * 我的音乐列表
     */
    override var musicList: ArrayList<MeLocalMedia> = object : ArrayList<MeLocalMedia>() {
        // The stored entry is deleted on a background thread even if the element is not in the
        // list. For the last item, setting playIndex to -1 runs the observer, which stops mixing
        // before the item is removed.
        override fun remove(element: MeLocalMedia): Boolean {
            ThreadPool.submitToCacheThreadPool {
                AudioRoomActivity.dao.delete(ExitMusicBean(element.path))
            }

            if (size == 1) {
                playIndex = -1
                musicState = 0
                listeners.onPlayStateUI(true)
                listeners.onMusicListEmptyed()
                return super.remove(element)
            }
            //如果当前删除的与播放的一致
            if (indexOf(element) == playIndex) {
                // This runs 100 ms later, after super.remove below has shrunk the list, so size is
                // the new size. Example: removing the playing index 2 from three tracks leaves
                // size 2, so the index wraps to 0. An unchanged index is still reassigned, which
                // restarts playback on the track that moved into that slot.
                HandlerPool.postDelayed(100) {
                    when (playMusicMode) {
                        0, 1 -> {
                            when (musicState) {
                                1 -> {
                                    playIndex = if (playIndex < size) playIndex else 0
                                }
                                // In state 2 the new track is started and then paused at once, and
                                // progress is reset to 0.
                                2 -> {
                                    playIndex = if (playIndex < size) playIndex else 0
                                    pauseAudio()
                                    listeners.onPlayStateUI(true)
                                    listeners.onPlayAudioProgress(1, 0)
                                }
                            }
                        }
                        2 -> {
                            when (musicState) {
                                1 -> {
                                    playNextMusic()
                                }
                                2 -> {
                                    playNextMusic()
                                    pauseAudio()
                                    listeners.onPlayStateUI(true)
                                    listeners.onPlayAudioProgress(1, 0)
                                }
                            }
                        }
                    }
                }
            }
            return super.remove(element)
        }

        // Setting playIndex to -1 stops mixing before the list is emptied.
        override fun clear() {
            musicState = 0
            playIndex = -1
            super.clear()
            listeners.onMusicListEmptyed()
        }
    }

    /**
     * 播放模式选择
     */
    override var playMusicMode = 1

    /**
     * 为true时，下一次索引变更只重置此标记，不触发播放
     */
    override var editMusiced = false

    /**
     * 播放状态
     */
    override var musicState = 0

    /**
     * 当前选中的播放音乐索引
     */
    override var playIndex: Int by Delegates.observable(-1) { _, _, value ->
        playFinishFlag.set(false)
        // The flag suppresses exactly one assignment and is then cleared.
        if (editMusiced) {
            editMusiced = false
        } else {
            //此音乐地址无效
            if (value !in 0..musicList.size - 1) {
                stopAudio()
            } else {
                when (playMusicMode) {
                    // Only mode 0 asks for looping.
                    0 -> startAudio(musicList.getOrNull(value)?.path
                            ?: "", backgroundMusicVolume / 100F, true, Int.MAX_VALUE)
                    1, 2 -> startAudio(musicList.getOrNull(value)?.path
                            ?: "", backgroundMusicVolume / 100F)
                }
                listeners.onPlayStateUI(false)
                listeners.onPlayIndexUpdate(value)
            }
        }
    }

    /**
     * Each index assignment resets this flag. The mixing-state callback sets it. The posted finish
     * handler consumes it, so a track change made in between stops the finish from skipping a
     * track.
     */
    private val playFinishFlag = AtomicBoolean(false)

    override fun setAudioVolume(volume: Float): Boolean {
        // This halves the volume, the same way the backgroundMusicVolume setter does.
        RtcCapabilitiesManager.setAudioMixingPublishVolume(volume / constNumber)
        return true
    }

    override fun pauseAudio(): Boolean {
        return RtcCapabilitiesManager.pauseAudioMixing()
    }

    override fun resumeAudio(): Boolean {
        return RtcCapabilitiesManager.resumeAudioMixing()
    }

    override fun startAudio(path: String, volume: Float, loopback: Boolean, cycle: Int, replace: Boolean): Boolean {
        return RtcCapabilitiesManager.startAudioMixing(path, loopback, replace, 1, volume)
    }

    override fun stopAudio(): Boolean {
        return RtcCapabilitiesManager.stopAudioMixing()
    }

    override fun seekAudio(ms: Long): Boolean {
        return RtcCapabilitiesManager.setAudioMixingPosition(ms)
    }

    fun onPlayAudioError() {
        R.string.Live_ReadFileFailedTryAgain.showToast()
        // The index wraps from the last track to 0. With an empty list, -1 >= -1 gives 0, which
        // the observer treats as out of range and stops.
        if (playIndex >= musicList.size - 1) {
            playIndex = 0
        } else {
            playIndex += 1
        }
        listeners.onPlayAudioError()
    }

    fun onPlayAudioFinish() {
        playNextMusic()
        listeners.onPlayAudioFinish()
    }

    /**
     * Each branch reassigns playIndex, so the observer does the actual start. In mode 0 the same
     * index is reassigned, which restarts the current track.
     */
    override fun playNextMusic() {
        if (musicList.isEmpty()) {
            stopAudio()
            return
        }
        when (playMusicMode) {
            1 -> {
                //顺序播放
                playIndex = if (playIndex + 1 >= musicList.size) 0 else playIndex + 1
            }
            0 -> {
                //循环播放
                playIndex = playIndex
            }
            2 -> {
                //随机播放
                var index = random.nextInt(musicList.size)
                // The loop rerolls until the pick differs from the current index, for example 0 or
                // 2 when index 1 of three is playing. A one-track list accepts the only index.
                while (musicList.size != 1 && index == playIndex) {
                    index = random.nextInt(musicList.size)
                }
                //切换索引
                playIndex = index
            }
            else -> Unit
        }
        // The state is set to 1 after the index change has already started playback.
        musicState = 1
    }

    val random = Random()

    fun setListener(listener: BackgroundMusicListener) {
        listeners.addListener(listener)
    }

    fun removeListener(listener: BackgroundMusicListener) {
        listeners.removeListener(listener)
    }

    override fun initBackgroundMusicManager() {
        RtcCapabilitiesManager.setAudioMixingPlayProgressListener { progressMs, durationMs ->
            HandlerPool.post {
                listeners.onPlayAudioProgress(durationMs.toLong(), progressMs.toLong())
            }
        }
        // State 0 reports success, 2 is handled as an error, and 1 is treated as a finish.
        RtcCapabilitiesManager.setAudioMixingListener { state ->
            playFinishFlag.set(true)
            HandlerPool.post {
                when (state) {
                    0 -> {
                        listeners.onPlayAudioSuccess()
                    }
                    2 -> {
                        //播放出错
                        onPlayAudioError()
                    }
                    1 -> {
                        //播放完毕后切换到下一个，播放完毕无异常
                        if (playFinishFlag.getAndSet(false)) {
                            onPlayAudioFinish()
                        } else {
                            "post 中被手动切换音乐".e(this)
                        }
                    }
                }
            }
        }

        var endTime = 0L
        // endTime is captured by the lambda, so reports closer than 100 ms to the last forwarded
        // one are dropped.
        RtcCapabilitiesManager.setSpeakersReportListener { meVolume, otherVolume ->
            //自己音量为0且没有其他人的音量时不回调
            if (meVolume != 0 || otherVolume != null) {
                val currentTimeMillis = System.currentTimeMillis()
                //100ms内最多更新一次，防止UI频繁刷新
                if ((currentTimeMillis - endTime) < 100) {
                    return@setSpeakersReportListener
                }
                endTime = currentTimeMillis
                HandlerPool.post {
                    listeners.onReportSpeaker(meVolume, otherVolume)
                }
            }
        }
    }

    override fun unInitBackgroundMusicManager() {
        // The callbacks are detached first, so the stop and clear below raise no mixing events.
        // musicList.clear still notifies listeners before clearListener runs. Assigning 30 stores
        // 15.
        RtcCapabilitiesManager.setAudioMixingListener(null)
        RtcCapabilitiesManager.setAudioMixingPlayProgressListener(null)
        RtcCapabilitiesManager.setSpeakersReportListener(null)
        backgroundMusicVolume = 30
        musicList.clear()
        editMusiced = false
        playMusicMode = 1
        musicState = 0
        playIndex = -1
        listeners.clearListener()
    }

}
