/*
 * Plays short raw sounds through MediaPlayer, gated by the current user's notify_setting. Message
 * sounds play once and release themselves when done. The two call sounds loop and are held in
 * fields so that stopCallAudio and stopCallAudio2 can stop and release them later.
 */
package com.zalrorel.winkchat.utils

import android.media.MediaPlayer
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.app.tinker.SampleApplicationLike
import com.zalrorel.winkchat.manager.UserManager

class MP3Player private constructor() {
    companion object {
        @JvmStatic
        val instance by lazy {
            MP3Player()
        }

        @JvmStatic
        fun stop(mp: MediaPlayer?) {
            // Stops, then releases. A null player is ignored.
            mp?.let {
                it.stop()
            }
            mp?.release()
        }
    }

    private var mCallMediaPlayer: MediaPlayer? = null;
    private var mCallMediaPlayer2: MediaPlayer? = null;

    fun playMessageAudio() {
        UserManager.getInstance().userInfo?.notify_setting?.let {
            if (it.isMsg()) {
                play(R.raw.message_audio)
            }
        }
    }

    fun playCallAudio() {
        // Stops only the first call player; playCallAudio2 stops both before starting.
        stopCallAudio()
        UserManager.getInstance().userInfo?.notify_setting?.let {
            if (it.isCall()) {
                mCallMediaPlayer = play(R.raw.call_er, isLoop = true)
                return;
            }
        }
        // Reached when there is no user, no setting, or calls are switched off, so nothing loops.
        mCallMediaPlayer = null
    }

    fun playCallAudio2() {
        stopCallAudio()
        stopCallAudio2()
        UserManager.getInstance().userInfo?.notify_setting?.let {
            if (it.isCall()) {
                mCallMediaPlayer2 = play(R.raw.call_to, isLoop = true)
                return;
            }
        }
        mCallMediaPlayer2 = null
    }

    fun stopCallAudio() {
        stop(mCallMediaPlayer)
        mCallMediaPlayer = null
    }

    fun stopCallAudio2() {
        stop(mCallMediaPlayer2)
        mCallMediaPlayer2 = null
    }


    fun play(fileId: Int, isLoop: Boolean = false, volume: Float = 1.0f): MediaPlayer? {
        // Returns null when create fails, leaving the caller's field empty.
        val mp = MediaPlayer.create(SampleApplicationLike.getApp(), fileId) ?: return null
        mp.setVolume(volume, volume)
        mp.start()
        // Looping players restart on completion; others are released
        mp.setOnCompletionListener(MediaPlayer.OnCompletionListener {
            if (isLoop) {
                // The player is restarted by hand instead of using setLooping, so it keeps its
                // listener and stays alive until stopped.
                it.start()
            } else {
                stop(it)
            }
        })
        return mp;
    }
}
