package com.zalrorel.winkchat.view.audio.room.manager

import android.os.Handler
import android.os.Looper
import com.zalrorel.winkchat.app.tinker.SampleApplicationLike
import com.zalrorel.winkchat.view.audio.room.callback.EffectCallback
import io.agora.rtc.Constants
import io.agora.rtc.IRtcEngineEventHandler
import io.agora.rtc.RtcEngine
import io.agora.rtc.models.UserInfo

/**
 * The voice engine of the room: role and microphone, remote audio, the speaker, background music
 * ("audio mixing") and sound effects. Volumes are fractions, 0f to 1f.
 */
object RtcCapabilitiesManager {

    private const val APP_ID = "YOUR_AGORA_APP_ID"

    /** How often, in ms, music progress and speaker volumes are reported. */
    private const val REPORT_INTERVAL = 1000L
    private const val VOLUME_INTERVAL = 200

    var rtcEngine: RtcEngine? = null
        private set

    /** Whether the local microphone is muted. */
    var phoneMute = false
        private set

    /** Writing it mutes or unmutes the microphone, like [setMicrophoneMute]. */
    @set:JvmName("changeMicrophoneMute")
    var microphoneMute: Boolean
        get() = phoneMute
        set(value) = setMicrophoneMute(value)

    private var remoteAudioMuted = false
    private var publishVolume = 1f

    private var effectCallback: EffectCallback? = null

    /** Called with 0 when music starts, 1 when it played to its end, 2 when it failed. */
    private var audioMixingListener: ((state: Int) -> Unit)? = null

    /** Called with the position and the length of the music, in ms. */
    private var audioMixingPlayProgressListener: ((progressMs: Int, durationMs: Int) -> Unit)? = null

    /** Called with the local volume, or with the volumes of the remote speakers by account. */
    private var speakersReportListener: ((meVolume: Int?, otherVolume: MutableMap<String, Int>?) -> Unit)? = null

    private val mainHandler = Handler(Looper.getMainLooper())

    private val progressReport = object : Runnable {
        override fun run() {
            val engine = rtcEngine ?: return
            val position = engine.audioMixingCurrentPosition
            val duration = engine.audioMixingDuration
            if (position >= 0 && duration > 0) {
                audioMixingPlayProgressListener?.invoke(position, duration)
            }
            mainHandler.postDelayed(this, REPORT_INTERVAL)
        }
    }

    private val capabilitiesHandler = object : IRtcEngineEventHandler() {
        override fun onAudioMixingStateChanged(state: Int, reasonCode: Int) {
            mainHandler.removeCallbacks(progressReport)
            when (state) {
                Constants.AUDIO_MIXING_STATE_PLAYING -> {
                    mainHandler.post(progressReport)
                    if (reasonCode == Constants.AUDIO_MIXING_REASON_STARTED_BY_USER) audioMixingListener?.invoke(0)
                }
                Constants.AUDIO_MIXING_STATE_STOPPED -> {
                    if (reasonCode == Constants.AUDIO_MIXING_REASON_ALL_LOOPS_COMPLETED) audioMixingListener?.invoke(1)
                }
                Constants.AUDIO_MIXING_STATE_FAILED -> audioMixingListener?.invoke(2)
            }
        }

        override fun onAudioEffectFinished(soundId: Int) {
            effectCallback?.onEffectPlayFinish(soundId)
        }

        override fun onAudioVolumeIndication(speakers: Array<out AudioVolumeInfo>?, totalVolume: Int) {
            val listener = speakersReportListener ?: return
            if (speakers.isNullOrEmpty()) return
            // The local user is reported alone, with uid 0; remote users come in a report of their own.
            if (speakers.size == 1 && speakers[0].uid == 0) {
                listener.invoke(speakers[0].volume, null)
                return
            }
            val volumes = HashMap<String, Int>()
            for (speaker in speakers) {
                if (speaker.uid == 0) continue
                val info = UserInfo()
                rtcEngine?.getUserInfoByUid(speaker.uid, info)
                volumes[info.userAccount ?: speaker.uid.toString()] = speaker.volume
            }
            listener.invoke(null, volumes)
        }
    }

    /**
     * Creates the engine on first use, with [handler] for the channel's events; null when it
     * cannot be created.
     */
    fun getAgoraRtc(handler: IRtcEngineEventHandler): RtcEngine? {
        rtcEngine?.let {
            it.addHandler(handler)
            return it
        }
        val engine = try {
            RtcEngine.create(SampleApplicationLike.getApp(), APP_ID, handler)
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
        engine.addHandler(capabilitiesHandler)
        engine.setChannelProfile(Constants.CHANNEL_PROFILE_LIVE_BROADCASTING)
        engine.setClientRole(Constants.CLIENT_ROLE_AUDIENCE)
        engine.enableAudioVolumeIndication(VOLUME_INTERVAL, 3, false)
        engine.muteLocalAudioStream(phoneMute)
        engine.muteAllRemoteAudioStreams(remoteAudioMuted)
        rtcEngine = engine
        return engine
    }

    fun destroy() {
        mainHandler.removeCallbacks(progressReport)
        rtcEngine = null
        RtcEngine.destroy()
        phoneMute = false
        remoteAudioMuted = false
        publishVolume = 1f
    }

    /** 0 speaks (broadcaster), 1 listens (audience). */
    fun setRole(role: Int) {
        rtcEngine?.setClientRole(if (role == 0) Constants.CLIENT_ROLE_BROADCASTER else Constants.CLIENT_ROLE_AUDIENCE)
    }

    fun setMicrophoneMute(mute: Boolean) {
        phoneMute = mute
        rtcEngine?.muteLocalAudioStream(mute)
    }

    fun muteAllRemoteAudio(mute: Boolean) {
        remoteAudioMuted = mute
        rtcEngine?.muteAllRemoteAudioStreams(mute)
    }

    fun getMuteAllRemoteAudio(): Boolean = remoteAudioMuted

    fun setSpeaker(enabled: Boolean) {
        rtcEngine?.setEnableSpeakerphone(enabled)
    }

    fun startAudioMixing(path: String, loopback: Boolean, replace: Boolean, cycle: Int, volume: Float): Boolean {
        val engine = rtcEngine ?: return false
        if (engine.startAudioMixing(path, loopback, replace, cycle) != 0) return false
        setAudioMixingPublishVolume(volume)
        return true
    }

    fun pauseAudioMixing(): Boolean = rtcEngine?.pauseAudioMixing() == 0

    fun resumeAudioMixing(): Boolean = rtcEngine?.resumeAudioMixing() == 0

    fun stopAudioMixing(): Boolean {
        mainHandler.removeCallbacks(progressReport)
        return rtcEngine?.stopAudioMixing() == 0
    }

    fun setAudioMixingPosition(ms: Long): Boolean = rtcEngine?.setAudioMixingPosition(ms.toInt()) == 0

    /** The music's volume as heard here. */
    fun setAudioMixingPlayoutVolume(volume: Float) {
        rtcEngine?.adjustAudioMixingPlayoutVolume(toEngineVolume(volume))
    }

    /** The music's volume as sent to the room. */
    fun setAudioMixingPublishVolume(volume: Float) {
        publishVolume = volume
        rtcEngine?.adjustAudioMixingPublishVolume(toEngineVolume(volume))
    }

    fun getAudioMixingPublishVolume(): Float = publishVolume

    fun setAudioMixingListener(listener: ((state: Int) -> Unit)?) {
        audioMixingListener = listener
    }

    fun setAudioMixingPlayProgressListener(listener: ((progressMs: Int, durationMs: Int) -> Unit)?) {
        audioMixingPlayProgressListener = listener
    }

    fun setSpeakersReportListener(listener: ((meVolume: Int?, otherVolume: MutableMap<String, Int>?) -> Unit)?) {
        speakersReportListener = listener
    }

    fun setEffectCallback(callback: EffectCallback?) {
        effectCallback = callback
    }

    /** Reports through [EffectCallback.onPreloadResult] whether the effect could be loaded. */
    fun preloadAudioEffect(soundId: Int, path: String) {
        val loaded = rtcEngine?.audioEffectManager?.preloadEffect(soundId, path) == 0
        effectCallback?.onPreloadResult(soundId, loaded)
    }

    /** Plays the effect [loopCount] more times after the first, at [volume]. */
    fun playAudioEffect(soundId: Int, path: String, loopCount: Int, volume: Float) {
        rtcEngine?.audioEffectManager?.playEffect(soundId, path, loopCount, 1.0, 0.0, toEngineVolume(volume).toDouble(), true)
    }

    fun unloadAudioEffect(soundId: Int) {
        rtcEngine?.audioEffectManager?.run {
            stopEffect(soundId)
            unloadEffect(soundId)
        }
    }

    private fun toEngineVolume(volume: Float): Int = (volume * 100).toInt().coerceIn(0, 100)
}
