/*
 * Stand-in for the sound effect part of the real-time voice SDK (io.agora.rtc, full-sdk 3.4.0), whose native
 * libraries can't load on the JVM. Effects play on this device through MediaPlayer (nothing is sent to a channel);
 * the end of an effect is reported through the engine's onAudioEffectFinished.
 */
package io.agora.rtc;

import android.media.MediaPlayer;
import android.text.TextUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class IAudioEffectManager {

    private final RtcEngine engine;
    private final Map<Integer, String> preloaded = new HashMap<>();
    private final Map<Integer, MediaPlayer> playing = new HashMap<>();
    private final Map<Integer, Integer> loopsLeft = new HashMap<>();

    IAudioEffectManager(RtcEngine engine) {
        this.engine = engine;
    }

    /** Keeps the file for soundId; a local file that doesn't exist is refused. */
    public synchronized int preloadEffect(int soundId, String filePath) {
        if (!isReadable(filePath)) return -Constants.ERR_INVALID_ARGUMENT;
        preloaded.put(soundId, filePath);
        return 0;
    }

    public synchronized int unloadEffect(int soundId) {
        preloaded.remove(soundId);
        return 0;
    }

    /**
     * Plays the file for soundId, loopCount more times after the first (-1: endlessly), at gain 0 to 100. pitch, pan
     * and publish change nothing here.
     */
    public synchronized int playEffect(int soundId, String filePath, int loopCount, double pitch, double pan, double gain, boolean publish) {
        if (TextUtils.isEmpty(filePath)) filePath = preloaded.get(soundId);
        if (!isReadable(filePath) || gain < 0 || gain > 100) return -Constants.ERR_INVALID_ARGUMENT;
        stopEffect(soundId);
        MediaPlayer player = new MediaPlayer();
        playing.put(soundId, player);
        loopsLeft.put(soundId, loopCount);
        float volume = (float) (gain / 100);
        player.setOnPreparedListener(mp -> {
            synchronized (IAudioEffectManager.this) {
                if (playing.get(soundId) != mp) return;
                mp.setVolume(volume, volume);
                mp.start();
            }
        });
        player.setOnCompletionListener(mp -> onEffectEnd(soundId, mp));
        player.setOnErrorListener((mp, what, extra) -> {
            onEffectFailed(soundId, mp);
            return true;
        });
        try {
            player.setDataSource(filePath);
            player.prepareAsync();
        } catch (Exception e) {
            playing.remove(soundId);
            loopsLeft.remove(soundId);
            player.release();
            return -Constants.ERR_FAILED;
        }
        return 0;
    }

    public synchronized int stopEffect(int soundId) {
        MediaPlayer player = playing.remove(soundId);
        loopsLeft.remove(soundId);
        if (player != null) player.release();
        return 0;
    }

    public synchronized int stopAllEffects() {
        for (MediaPlayer player : playing.values()) player.release();
        playing.clear();
        loopsLeft.clear();
        return 0;
    }

    private synchronized void onEffectEnd(int soundId, MediaPlayer player) {
        if (playing.get(soundId) != player) return;
        int loops = loopsLeft.get(soundId);
        if (loops != 0) {
            if (loops > 0) loopsLeft.put(soundId, loops - 1);
            player.seekTo(0);
            player.start();
            return;
        }
        stopEffect(soundId);
        engine.post(handler -> handler.onAudioEffectFinished(soundId));
    }

    private synchronized void onEffectFailed(int soundId, MediaPlayer player) {
        if (playing.get(soundId) != player) return;
        stopEffect(soundId);
        engine.post(handler -> handler.onAudioEffectFinished(soundId));
    }

    private static boolean isReadable(String filePath) {
        if (TextUtils.isEmpty(filePath)) return false;
        return filePath.contains("://") || new File(filePath).isFile();
    }
}
