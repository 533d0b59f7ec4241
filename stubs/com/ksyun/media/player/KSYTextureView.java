// Stands in for the KSYun player's video view (com.ksyun.media.player.KSYTextureView), which no
// registry serves. Written from the app's calls. It hands on to the platform's MediaPlayer drawing
// into a TextureView, so a video really plays where a media stack exists; the prepared, completion
// and error listeners fire as the platform player reports. The buffer and timeout settings have no
// platform counterpart and are only kept.
package com.ksyun.media.player;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.io.IOException;

/**
 * Plays video through one platform MediaPlayer that draws into a child TextureView's Surface, and
 * passes on the prepared, completion and error callbacks with this view as the player. Until the
 * prepared callback, start, pause and seekTo do nothing, and the queries answer 0 or false. Once
 * prepared, the view stores the width and height in getMediaInfo(), applies any speed other than 1
 * (API 23 and up only) and starts playing unless shouldAutoPlay(false) was called. The scaling
 * mode and setRotateDegree are applied as a transform matrix on the TextureView. That matrix is
 * recomputed when the view, the texture or the video size changes. A file's rotation metadata is
 * read only for paths not starting with "http", and it is stored in getMediaInfo() without being
 * applied to the picture.
 */
public class KSYTextureView extends FrameLayout implements IMediaPlayer, TextureView.SurfaceTextureListener {

    /** Video stretched to the view. */
    public static final int VIDEO_SCALING_MODE_NOSCALE_TO_FIT = 0;
    /** Whole video shown, aspect kept. */
    public static final int VIDEO_SCALING_MODE_SCALE_TO_FIT = 1;
    /** View filled, aspect kept, video cropped. */
    public static final int VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING = 2;

    private final TextureView textureView;
    private MediaPlayer player;
    private Surface surface;
    private final MediaInfo mediaInfo = new MediaInfo();
    private OnPreparedListener onPreparedListener;
    private OnCompletionListener onCompletionListener;
    private OnErrorListener onErrorListener;
    private boolean prepared;
    private boolean autoPlay = true;
    private boolean looping;
    private int scalingMode = VIDEO_SCALING_MODE_SCALE_TO_FIT;
    private int rotateDegree;
    private float leftVolume = 1f;
    private float rightVolume = 1f;
    private float speed = 1f;
    private float bufferTimeMax;
    private int bufferSize;
    private int prepareTimeout;
    private int readTimeout;

    public KSYTextureView(Context context) {
        this(context, null);
    }

    public KSYTextureView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KSYTextureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        textureView = new TextureView(context);
        textureView.setSurfaceTextureListener(this);
        addView(textureView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        createPlayer();
    }

    private void createPlayer() {
        player = new MediaPlayer();
        player.setOnPreparedListener(mp -> {
            prepared = true;
            mediaInfo.mMeta.putInt("width", mp.getVideoWidth());
            mediaInfo.mMeta.putInt("height", mp.getVideoHeight());
            applySpeed();
            applyTransform();
            if (onPreparedListener != null) onPreparedListener.onPrepared(this);
            if (autoPlay) start();
        });
        player.setOnCompletionListener(mp -> {
            if (onCompletionListener != null) onCompletionListener.onCompletion(this);
        });
        player.setOnErrorListener((mp, what, extra) -> onErrorListener != null && onErrorListener.onError(this, what, extra));
        player.setOnVideoSizeChangedListener((mp, width, height) -> applyTransform());
        player.setLooping(looping);
        player.setVolume(leftVolume, rightVolume);
        if (surface != null) player.setSurface(surface);
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        this.onPreparedListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        this.onCompletionListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        this.onErrorListener = listener;
    }

    public void setDataSource(String path) throws IOException {
        if (player == null) createPlayer();
        prepared = false;
        mediaInfo.mMeta.clear();
        if (path.contains("://")) {
            player.setDataSource(getContext(), Uri.parse(path));
        } else {
            player.setDataSource(path);
        }
        readRotation(path);
    }

    private void readRotation(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if (path.startsWith("http")) return;
            if (path.contains("://")) retriever.setDataSource(getContext(), Uri.parse(path));
            else retriever.setDataSource(path);
            String rotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            if (rotation != null) mediaInfo.mMeta.putInt("rotation", Integer.parseInt(rotation));
        } catch (RuntimeException ignored) {
            // unreadable locally: the rotation stays unknown
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
                // already released
            }
        }
    }

    public void prepareAsync() {
        player.prepareAsync();
    }

    /** Whether playback starts by itself once prepared. */
    public void shouldAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public void start() {
        if (player != null && prepared) player.start();
    }

    public void pause() {
        if (player != null && prepared && player.isPlaying()) player.pause();
    }

    public boolean isPlaying() {
        return player != null && prepared && player.isPlaying();
    }

    @Override
    public void seekTo(long msec) {
        if (player != null && prepared) player.seekTo((int) msec);
    }

    public long getDuration() {
        return player != null && prepared ? player.getDuration() : 0;
    }

    public long getCurrentPosition() {
        return player != null && prepared ? player.getCurrentPosition() : 0;
    }

    public void reset() {
        prepared = false;
        if (player != null) player.reset();
        else createPlayer();
        player.setLooping(looping);
        player.setVolume(leftVolume, rightVolume);
        if (surface != null) player.setSurface(surface);
    }

    public void release() {
        prepared = false;
        if (player != null) {
            player.release();
            player = null;
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
    }

    public boolean isLooping() {
        return looping;
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
        if (player != null) player.setLooping(looping);
    }

    public void setVolume(float left, float right) {
        this.leftVolume = left;
        this.rightVolume = right;
        if (player != null) player.setVolume(left, right);
    }

    public void setSpeed(float speed) {
        this.speed = speed;
        if (prepared) applySpeed();
    }

    private void applySpeed() {
        if (Build.VERSION.SDK_INT >= 23 && player != null && speed != 1f) {
            boolean playing = player.isPlaying();
            player.setPlaybackParams(new PlaybackParams().setSpeed(speed));
            if (!playing) player.pause();
        }
    }

    /** Seconds of data to buffer at most; kept only. */
    public void setBufferTimeMax(float seconds) {
        this.bufferTimeMax = seconds;
    }

    /** Buffer size in MB; kept only. */
    public void setBufferSize(int sizeMb) {
        this.bufferSize = sizeMb;
    }

    /** Prepare and read timeouts in seconds; kept only. */
    public void setTimeout(int prepareTimeout, int readTimeout) {
        this.prepareTimeout = prepareTimeout;
        this.readTimeout = readTimeout;
    }

    public int getVideoScalingMode() {
        return scalingMode;
    }

    public void setVideoScalingMode(int mode) {
        this.scalingMode = mode;
        applyTransform();
    }

    public int getRotateDegree() {
        return rotateDegree;
    }

    /** Turns the picture by this many degrees (clockwise). */
    public void setRotateDegree(int degree) {
        this.rotateDegree = degree;
        applyTransform();
    }

    @Override
    public int getVideoWidth() {
        return player != null && prepared ? player.getVideoWidth() : 0;
    }

    @Override
    public int getVideoHeight() {
        return player != null && prepared ? player.getVideoHeight() : 0;
    }

    @Override
    public MediaInfo getMediaInfo() {
        return mediaInfo;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        applyTransform();
    }

    /** Fits the video into the view by the scaling mode and rotation. */
    private void applyTransform() {
        float viewWidth = getWidth();
        float viewHeight = getHeight();
        int videoWidth = getVideoWidth();
        int videoHeight = getVideoHeight();
        Matrix matrix = new Matrix();
        if (viewWidth > 0 && viewHeight > 0 && videoWidth > 0 && videoHeight > 0) {
            boolean turned = rotateDegree % 180 != 0;
            float contentWidth = turned ? videoHeight : videoWidth;
            float contentHeight = turned ? videoWidth : videoHeight;
            float fit = scalingMode == VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING
                    ? Math.max(viewWidth / contentWidth, viewHeight / contentHeight)
                    : Math.min(viewWidth / contentWidth, viewHeight / contentHeight);
            float scaleX = scalingMode == VIDEO_SCALING_MODE_NOSCALE_TO_FIT ? 1f : contentWidth * fit / viewWidth;
            float scaleY = scalingMode == VIDEO_SCALING_MODE_NOSCALE_TO_FIT ? 1f : contentHeight * fit / viewHeight;
            if (turned) {
                // The texture is stretched to the view before rotating: undo it so the turned
                // picture keeps its proportions.
                matrix.postScale(viewHeight / viewWidth, viewWidth / viewHeight, viewWidth / 2f, viewHeight / 2f);
            }
            matrix.postRotate(rotateDegree, viewWidth / 2f, viewHeight / 2f);
            matrix.postScale(scaleX, scaleY, viewWidth / 2f, viewHeight / 2f);
        }
        textureView.setTransform(matrix);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture st, int width, int height) {
        surface = new Surface(st);
        if (player != null) player.setSurface(surface);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture st, int width, int height) {
        applyTransform();
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture st) {
        if (player != null) player.setSurface(null);
        if (surface != null) {
            surface.release();
            surface = null;
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture st) {
    }
}
