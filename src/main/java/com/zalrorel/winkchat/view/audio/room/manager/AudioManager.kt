/*
 * Caches the room's configured sound effects as mp3 files and plays them through
 * RtcCapabilitiesManager, registering itself as that manager's effect callback. initAndCheck keeps
 * the room activity, downloads missing files on the cache thread pool and then registers the
 * callback. playAudio replays the loaded effect or unloads it and preloads a new one; a successful
 * preload result starts playback. While an effect plays, the activity's background music may be
 * turned down and is reset on finish, and a 20-second timeout fires the end listener if no finish
 * arrives.
 */
package com.zalrorel.winkchat.view.audio.room.manager

import android.app.Activity
import com.zalrorel.winkchat.app.tinker.SampleApplicationLike
import com.zalrorel.winkchat.model.beans.Config
import com.zalrorel.winkchat.model.http.retrofit.PostRequest
import com.zalrorel.winkchat.utils.HandlerPool
import com.zalrorel.winkchat.utils.ThreadPool
import com.zalrorel.winkchat.utils.extend.e
import com.zalrorel.winkchat.utils.extend.no
import com.zalrorel.winkchat.utils.extend.yes
import com.zalrorel.winkchat.view.audio.room.BaseAudioRoomActivity
import com.zalrorel.winkchat.view.audio.room.callback.EffectCallback
import java.io.File
import java.io.FileOutputStream

object AudioManager : EffectCallback {
    val cacheDir = File(SampleApplicationLike.getApp().cacheDir, "sound_effects")
    /**
     * Id and path of the effect last preloaded; it is replaced but never cleared, so later unloads
     * use its id.
     */
    var idAndPah: Pair<Int, String>? = null
    private var activity: BaseAudioRoomActivity? = null
    private var listener: (() -> Unit)? = null

    fun initAndCheck(activity: Activity) {
        // Activities that are not audio rooms return here before any caching or callback
        // registration.
        AudioManager.activity = activity as? BaseAudioRoomActivity ?: return
        val sounds = Config.getConfig()?.result?.room?.sounds ?: return
        if (!cacheDir.exists()) {
            cacheDir.mkdir()
        }
        sounds.forEach { initAudio(it) }
        RtcCapabilitiesManager.setEffectCallback(this)
    }

    fun unInit() {
        RtcCapabilitiesManager.setEffectCallback(null)
        idAndPah?.let { RtcCapabilitiesManager.unloadAudioEffect(it.first) }
        activity ?: return
        activity = null
    }

    private fun initAudio(bean: Config.result.RoomBean.SoundsBean) {
        // The name joins id and hash, so a new hash for the same id means a new file and a fresh
        // download, e.g. id 3 and hash ab give 3_ab.mp3.
        val cacheFile = File(cacheDir, "${bean.id}_${bean.sound.hash}.mp3")
        if (!cacheFile.exists()) {
            ThreadPool.submitToCacheThreadPool {
                try {
                    val execute = PostRequest.getPostRequest().downloadFile(bean.sound.url).execute()
                    val body = execute.body() ?: return@submitToCacheThreadPool
                    body.use { b -> FileOutputStream(cacheFile).use { it.write(b.byteStream().readBytes()) } }
                } catch (e: Exception) {
                    // Removes a partly written file so the next existence check retries the
                    // download.
                    cacheFile.delete()
                    e.printStackTrace()
                }
            }
        }
    }

    fun playAudio(bean: Config.result.RoomBean.SoundsBean, endListener: (() -> Unit)?) {
        // A null endListener keeps the previous listener.
        endListener?.let { listener = it }
        // Restarts the timeout on each call, so the listener still runs if no finish callback
        // comes.
        HandlerPool.removeAt(listenerTimeOutRunnable)
        HandlerPool.postDelayed(20000, listenerTimeOutRunnable)
        idAndPah?.let {
            if (it.first == bean.id) {
                return mPlay(it.first, it.second)
            }
            RtcCapabilitiesManager.unloadAudioEffect(it.first)
        }
        val path = "${cacheDir.absolutePath}/${bean.id}_${bean.sound.hash}.mp3"
        // Effects not yet downloaded are skipped; only the timeout will then call the listener.
        if (!File(path).exists()) return
        idAndPah = bean.id to path
        idAndPah!!.apply { RtcCapabilitiesManager.preloadAudioEffect(first, second) }
    }

    private fun mPlay(mId: Int, path: String) {
        val checkIsOther = checkIsOther(mId)
        // Ids above 100 play at volume 0.08, all others at 0.15.
        RtcCapabilitiesManager.playAudioEffect(mId, path, 0, checkIsOther.yes(.08f).no(.15f))
        // Only ids up to 100 save the music volume and may lower it.
        activity?.takeUnless { checkIsOther }?.run {
            mBackgroundMusicVolume = backgroundMusicVolume
            if (mBackgroundMusicVolume > 10) {
                backgroundMusicVolume = 20
                setAudioVolume(.1f)
            }
        }
    }

    private fun checkIsOther(mId: Int) = mId > 100

    private val listenerTimeOutRunnable: Runnable = Runnable {
        HandlerPool.post {
            listener?.invoke()
            listener = null
        }
    }

    private var mBackgroundMusicVolume = 0
    override fun onPreloadResult(id: Int, value: Boolean) {
        if (value) {
            // Plays only if the result is for the current effect, so a stale preload result is
            // ignored.
            idAndPah?.takeIf { it.first == id }?.let { mPlay(it.first, it.second) }
        } else "加载音效失败".e(this)
    }

    override fun onEffectPlayFinish(id: Int) {
        HandlerPool.removeAt(listenerTimeOutRunnable)
        // The listener is captured before it is nulled, so the posted call still invokes it.
        listener.let { myListener -> HandlerPool.post { myListener?.invoke() } }
        listener = null
        activity?.run {
            // Sets the music volume to twice the saved value, e.g. saved 30 gives 60 and mixing
            // volume 0.3.
            backgroundMusicVolume = mBackgroundMusicVolume * 2
            setAudioVolume(mBackgroundMusicVolume / 100f)
            if (microAndSpeakerStatus > 1)
                RtcCapabilitiesManager.setAudioMixingPlayoutVolume(mBackgroundMusicVolume / 100f)
        }
    }

}
