/*
 * Stand-in for the real-time voice SDK engine (io.agora.rtc, full-sdk 3.4.0), whose native libraries can't load on
 * the JVM. It carries no voice: there is no server, no capture and no remote user, so onUserJoined and
 * onUserOffline never fire and no volume is reported. What it does for real: joining a channel by user account
 * gives the account a uid and reports onLocalUserRegistered and onJoinChannelSuccess, leaving reports
 * onLeaveChannel, and a token that states when its join privilege ends (the "006" form) brings
 * onTokenPrivilegeWillExpire 30 s before and, at the end, drops the channel and brings onRequestToken. Music
 * ("audio mixing") and sound effects play on this device through MediaPlayer, with their state callbacks.
 * Callbacks run on the engine's own thread, as the SDK's do.
 */
package io.agora.rtc;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Base64;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import io.agora.rtc.models.UserInfo;

public class RtcEngine {

    private static RtcEngine instance;

    private final Context context;
    private final List<IRtcEngineEventHandler> handlers = new CopyOnWriteArrayList<>();
    private final ScheduledExecutorService callbackThread = Executors.newSingleThreadScheduledExecutor(runnable -> {
        Thread thread = new Thread(runnable, "rtc-engine-callback");
        thread.setDaemon(true);
        return thread;
    });
    private final Map<String, Integer> uidOfAccount = new HashMap<>();
    private final Random random = new Random();
    private final IAudioEffectManager audioEffectManager = new IAudioEffectManager(this);

    private String channel;
    private int localUid;
    private long joinedAt;
    private String token;
    private ScheduledFuture<?> tokenWillExpire;
    private ScheduledFuture<?> tokenExpired;

    private int channelProfile = Constants.CHANNEL_PROFILE_COMMUNICATION;
    private int clientRole = Constants.CLIENT_ROLE_AUDIENCE;
    private boolean localAudioMuted;
    private boolean allRemoteAudioMuted;
    private boolean speakerphoneEnabled;
    private int recordingSignalVolume = 100;

    private MediaPlayer mixingPlayer;
    private boolean mixingPrepared;
    private boolean mixingPaused;
    private int mixingCyclesLeft;
    private int mixingPlayoutVolume = 100;
    private int mixingPublishVolume = 100;

    private RtcEngine(Context context) {
        this.context = context;
    }

    /** One engine a process: a second call returns the same engine and adds the handler to it. */
    public static synchronized RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) throws Exception {
        if (context == null || TextUtils.isEmpty(appId)) {
            throw new IllegalArgumentException("context and appId are needed to create the engine");
        }
        if (instance == null) {
            instance = new RtcEngine(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        instance.addHandler(handler);
        return instance;
    }

    public static synchronized void destroy() {
        if (instance == null) return;
        instance.release();
        instance = null;
    }

    public void addHandler(IRtcEngineEventHandler handler) {
        if (handler != null && !handlers.contains(handler)) handlers.add(handler);
    }

    public void removeHandler(IRtcEngineEventHandler handler) {
        handlers.remove(handler);
    }

    public synchronized int setChannelProfile(int profile) {
        channelProfile = profile;
        return 0;
    }

    public synchronized int setClientRole(int role) {
        if (role != Constants.CLIENT_ROLE_BROADCASTER && role != Constants.CLIENT_ROLE_AUDIENCE) {
            return -Constants.ERR_INVALID_ARGUMENT;
        }
        int oldRole = clientRole;
        clientRole = role;
        if (channel != null && oldRole != role) {
            post(handler -> handler.onClientRoleChanged(oldRole, role));
        }
        return 0;
    }

    public synchronized int joinChannelWithUserAccount(String token, String channelName, String userAccount) {
        if (TextUtils.isEmpty(channelName) || TextUtils.isEmpty(userAccount)) {
            return -Constants.ERR_INVALID_ARGUMENT;
        }
        if (channel != null) {
            return -Constants.ERR_REFUSED;
        }
        channel = channelName;
        localUid = uidOf(userAccount);
        joinedAt = SystemClock.elapsedRealtime();
        this.token = token;
        int uid = localUid;
        long startedAt = joinedAt;
        post(handler -> {
            handler.onLocalUserRegistered(uid, userAccount);
            handler.onJoinChannelSuccess(channelName, uid, (int) (SystemClock.elapsedRealtime() - startedAt));
        });
        scheduleTokenExpiry(token);
        return 0;
    }

    public synchronized int leaveChannel() {
        if (channel == null) return 0;
        IRtcEngineEventHandler.RtcStats stats = new IRtcEngineEventHandler.RtcStats();
        stats.totalDuration = (int) ((SystemClock.elapsedRealtime() - joinedAt) / 1000);
        stats.users = 1;
        channel = null;
        cancelTokenExpiry();
        post(handler -> handler.onLeaveChannel(stats));
        return 0;
    }

    public synchronized int renewToken(String token) {
        if (TextUtils.isEmpty(token)) return -Constants.ERR_INVALID_ARGUMENT;
        if (channel == null) return -Constants.ERR_NOT_IN_CHANNEL;
        this.token = token;
        scheduleTokenExpiry(token);
        return 0;
    }

    /** Fills userInfo for a uid this engine gave; an unknown uid leaves it as it was. */
    public synchronized int getUserInfoByUid(int uid, UserInfo userInfo) {
        for (Map.Entry<String, Integer> entry : uidOfAccount.entrySet()) {
            if (entry.getValue() == uid) {
                userInfo.uid = uid;
                userInfo.userAccount = entry.getKey();
                return 0;
            }
        }
        return -Constants.ERR_INVALID_ARGUMENT;
    }

    /** Fills userInfo for an account this engine has seen; an unknown account leaves it as it was. */
    public synchronized int getUserInfoByUserAccount(String userAccount, UserInfo userInfo) {
        Integer uid = uidOfAccount.get(userAccount);
        if (uid == null) return -Constants.ERR_INVALID_ARGUMENT;
        userInfo.uid = uid;
        userInfo.userAccount = userAccount;
        return 0;
    }

    public synchronized int muteLocalAudioStream(boolean muted) {
        localAudioMuted = muted;
        return 0;
    }

    public synchronized int muteAllRemoteAudioStreams(boolean muted) {
        allRemoteAudioMuted = muted;
        return 0;
    }

    public synchronized int adjustRecordingSignalVolume(int volume) {
        if (volume < 0 || volume > 400) return -Constants.ERR_INVALID_ARGUMENT;
        recordingSignalVolume = volume;
        return 0;
    }

    public synchronized int setEnableSpeakerphone(boolean enabled) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager == null) return -Constants.ERR_NOT_READY;
        audioManager.setSpeakerphoneOn(enabled);
        speakerphoneEnabled = enabled;
        return 0;
    }

    public synchronized boolean isSpeakerphoneEnabled() {
        return speakerphoneEnabled;
    }

    /** Accepted; the stand-in captures no sound and has no remote users, so it has no volume to report. */
    public int enableAudioVolumeIndication(int interval, int smooth, boolean reportVad) {
        return 0;
    }

    /**
     * Plays the file (a path or URL) on this device. loopback (local only) and replace (instead of the microphone)
     * change nothing here, as nothing is sent. cycle is the number of plays, -1 for endless.
     */
    public synchronized int startAudioMixing(String filePath, boolean loopback, boolean replace, int cycle) {
        if (TextUtils.isEmpty(filePath) || cycle == 0 || cycle < -1) return -Constants.ERR_INVALID_ARGUMENT;
        releaseMixing();
        MediaPlayer player = new MediaPlayer();
        mixingPlayer = player;
        mixingCyclesLeft = cycle;
        player.setOnPreparedListener(mp -> onMixingPrepared(mp));
        player.setOnCompletionListener(mp -> onMixingLoopEnd(mp));
        player.setOnErrorListener((mp, what, extra) -> {
            onMixingFailed(mp);
            return true;
        });
        try {
            player.setDataSource(filePath);
            player.prepareAsync();
        } catch (Exception e) {
            onMixingFailed(player);
        }
        return 0;
    }

    public synchronized int stopAudioMixing() {
        if (mixingPlayer == null) return 0;
        releaseMixing();
        postMixingState(Constants.AUDIO_MIXING_STATE_STOPPED, Constants.AUDIO_MIXING_REASON_STOPPED_BY_USER);
        return 0;
    }

    public synchronized int pauseAudioMixing() {
        if (mixingPlayer == null || !mixingPrepared) return -Constants.ERR_NOT_READY;
        if (!mixingPaused) {
            mixingPlayer.pause();
            mixingPaused = true;
            postMixingState(Constants.AUDIO_MIXING_STATE_PAUSED, Constants.AUDIO_MIXING_REASON_PAUSED_BY_USER);
        }
        return 0;
    }

    public synchronized int resumeAudioMixing() {
        if (mixingPlayer == null || !mixingPrepared) return -Constants.ERR_NOT_READY;
        if (mixingPaused) {
            mixingPlayer.start();
            mixingPaused = false;
            postMixingState(Constants.AUDIO_MIXING_STATE_PLAYING, Constants.AUDIO_MIXING_REASON_RESUMED_BY_USER);
        }
        return 0;
    }

    /** Volume 0 to 100 of the music as heard on this device. */
    public synchronized int adjustAudioMixingPlayoutVolume(int volume) {
        if (volume < 0 || volume > 100) return -Constants.ERR_INVALID_ARGUMENT;
        mixingPlayoutVolume = volume;
        if (mixingPlayer != null) mixingPlayer.setVolume(volume / 100f, volume / 100f);
        return 0;
    }

    /** Volume 0 to 100 of the music as sent to the channel: kept, as the stand-in sends nothing. */
    public synchronized int adjustAudioMixingPublishVolume(int volume) {
        if (volume < 0 || volume > 100) return -Constants.ERR_INVALID_ARGUMENT;
        mixingPublishVolume = volume;
        return 0;
    }

    public synchronized int getAudioMixingPlayoutVolume() {
        return mixingPlayoutVolume;
    }

    public synchronized int getAudioMixingPublishVolume() {
        return mixingPublishVolume;
    }

    /** Length in ms of the music playing, or a negative error code. */
    public synchronized int getAudioMixingDuration() {
        if (mixingPlayer == null || !mixingPrepared) return -Constants.ERR_NOT_READY;
        return mixingPlayer.getDuration();
    }

    /** Position in ms of the music playing, or a negative error code. */
    public synchronized int getAudioMixingCurrentPosition() {
        if (mixingPlayer == null || !mixingPrepared) return -Constants.ERR_NOT_READY;
        return mixingPlayer.getCurrentPosition();
    }

    public synchronized int setAudioMixingPosition(int pos) {
        if (mixingPlayer == null || !mixingPrepared) return -Constants.ERR_NOT_READY;
        mixingPlayer.seekTo(pos);
        return 0;
    }

    public IAudioEffectManager getAudioEffectManager() {
        return audioEffectManager;
    }

    void post(Consumer<IRtcEngineEventHandler> callback) {
        if (callbackThread.isShutdown()) return;
        callbackThread.execute(() -> {
            for (IRtcEngineEventHandler handler : handlers) callback.accept(handler);
        });
    }

    private int uidOf(String userAccount) {
        Integer uid = uidOfAccount.get(userAccount);
        if (uid == null) {
            do {
                uid = random.nextInt(Integer.MAX_VALUE - 1) + 1;
            } while (uidOfAccount.containsValue(uid));
            uidOfAccount.put(userAccount, uid);
        }
        return uid;
    }

    private synchronized void onMixingPrepared(MediaPlayer player) {
        if (player != mixingPlayer) return;
        mixingPrepared = true;
        player.setVolume(mixingPlayoutVolume / 100f, mixingPlayoutVolume / 100f);
        player.start();
        postMixingState(Constants.AUDIO_MIXING_STATE_PLAYING, Constants.AUDIO_MIXING_REASON_STARTED_BY_USER);
    }

    private synchronized void onMixingLoopEnd(MediaPlayer player) {
        if (player != mixingPlayer) return;
        if (mixingCyclesLeft == -1 || --mixingCyclesLeft > 0) {
            player.seekTo(0);
            player.start();
            postMixingState(Constants.AUDIO_MIXING_STATE_PLAYING, Constants.AUDIO_MIXING_REASON_START_NEW_LOOP);
            return;
        }
        releaseMixing();
        postMixingState(Constants.AUDIO_MIXING_STATE_STOPPED, Constants.AUDIO_MIXING_REASON_ALL_LOOPS_COMPLETED);
        post(IRtcEngineEventHandler::onAudioMixingFinished);
    }

    private synchronized void onMixingFailed(MediaPlayer player) {
        if (player != mixingPlayer) return;
        releaseMixing();
        postMixingState(Constants.AUDIO_MIXING_STATE_FAILED, Constants.AUDIO_MIXING_REASON_CAN_NOT_OPEN);
    }

    private void postMixingState(int state, int reason) {
        post(handler -> handler.onAudioMixingStateChanged(state, reason));
    }

    private void releaseMixing() {
        if (mixingPlayer != null) mixingPlayer.release();
        mixingPlayer = null;
        mixingPrepared = false;
        mixingPaused = false;
    }

    private void scheduleTokenExpiry(String token) {
        cancelTokenExpiry();
        long expireSeconds = joinPrivilegeExpire(token);
        if (expireSeconds <= 0) return;
        long delay = expireSeconds * 1000 - System.currentTimeMillis();
        tokenWillExpire = callbackThread.schedule(() -> {
            if (tokenIsCurrent(token)) {
                for (IRtcEngineEventHandler handler : handlers) handler.onTokenPrivilegeWillExpire(token);
            }
        }, Math.max(0, delay - 30_000), TimeUnit.MILLISECONDS);
        tokenExpired = callbackThread.schedule(() -> {
            if (dropChannelOnExpiry(token)) {
                for (IRtcEngineEventHandler handler : handlers) handler.onRequestToken();
            }
        }, Math.max(0, delay), TimeUnit.MILLISECONDS);
    }

    private synchronized boolean tokenIsCurrent(String token) {
        return channel != null && token.equals(this.token);
    }

    private synchronized boolean dropChannelOnExpiry(String token) {
        if (!tokenIsCurrent(token)) return false;
        channel = null;
        return true;
    }

    private void cancelTokenExpiry() {
        if (tokenWillExpire != null) tokenWillExpire.cancel(false);
        if (tokenExpired != null) tokenExpired.cancel(false);
        tokenWillExpire = null;
        tokenExpired = null;
    }

    /**
     * The time (unix seconds) at which a "006" token's join privilege ends: after "006" and a 32-character app id
     * comes base64 of, little-endian, a length-prefixed signature, two CRC32s and a length-prefixed message holding
     * salt, ts and a count-prefixed map of privilege (1 = join channel) to its end. 0 when the token states none.
     */
    static long joinPrivilegeExpire(String token) {
        if (token == null || token.length() <= 35 || !token.startsWith("006")) return 0;
        try {
            ByteBuffer content = ByteBuffer.wrap(Base64.decode(token.substring(35), Base64.DEFAULT)).order(ByteOrder.LITTLE_ENDIAN);
            content.position(content.position() + (content.getShort() & 0xffff));
            content.getInt();
            content.getInt();
            byte[] messageBytes = new byte[content.getShort() & 0xffff];
            content.get(messageBytes);
            ByteBuffer message = ByteBuffer.wrap(messageBytes).order(ByteOrder.LITTLE_ENDIAN);
            message.getInt();
            message.getInt();
            int count = message.getShort() & 0xffff;
            for (int i = 0; i < count; i++) {
                int privilege = message.getShort() & 0xffff;
                long expire = message.getInt() & 0xffffffffL;
                if (privilege == 1) return expire;
            }
        } catch (RuntimeException e) {
            return 0;
        }
        return 0;
    }

    private synchronized void release() {
        channel = null;
        cancelTokenExpiry();
        releaseMixing();
        audioEffectManager.stopAllEffects();
        handlers.clear();
        callbackThread.shutdown();
    }
}
