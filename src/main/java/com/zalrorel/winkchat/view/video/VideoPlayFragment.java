/*
 * Plays one video from a URL given in the fragment arguments and drives its own controls. initView
 * reads the arguments and calls initPlayer, which wires the player, its listeners and the click
 * handlers. It also loads an optional cover image off the main thread and shows it until the
 * player is prepared. After that, a 100 ms RxJava interval refreshes the time labels and the seek
 * bar, and it rewinds the video when the position reaches the duration. Tapping the rl view
 * toggles pause and play. monPause pauses the video, and monDestroyView stops the polling and
 * releases the player.
 */
package com.zalrorel.winkchat.view.video;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zalrorel.winkchat.R;
import com.zalrorel.winkchat.listener.InitView;
import com.zalrorel.winkchat.utils.HandlerPool;
import com.zalrorel.winkchat.utils.ScreenUtil;
import com.zalrorel.winkchat.utils.ThreadPool;
import com.zalrorel.winkchat.utils.extend.ViewExtendAttrKt;
import com.zalrorel.winkchat.view.fragment.BaseFragment;
import com.ksyun.media.player.IMediaPlayer;
import com.ksyun.media.player.KSYTextureView;
import com.xuhao.didi.socket.common.interfaces.utils.TextUtils;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

import kotlin.Unit;

public class VideoPlayFragment extends BaseFragment {
    private KSYTextureView mPlayer;
    private ImageView mIvStart, mIcon;
    private TextView mTvCurr, mTvDur;
    private SeekBar mSeekBar;
    private ProgressBar mProgressBar;
    private String mUrl;
    /**
     * Set only in onPrepared; until then playVideo ignores taps.
     */
    private boolean mIsPrepare = false;
    public InitView initView;
    /**
     * Holds the active polling subscription so that it can be stopped when playback pauses, ends
     * or the view is destroyed.
     */
    private Disposable mDisposable;
    private String photoUrl;
    /**
     * An optional cap on the shown duration; 0 means no cap.
     */
    private long mTime = 0;

    /**
     * The bundle keys must match the ones read in initView. The time value is compared with the
     * player's duration in milliseconds, so it is expected in the same unit.
     */
    public static VideoPlayFragment newInstance(String mUrl, long mTime, String photoUrl) {
        VideoPlayFragment fragment = new VideoPlayFragment();
        Bundle bundle = new Bundle();
        bundle.putString("url", mUrl);
        bundle.putString("photoUrl", photoUrl);
        bundle.putLong("time", mTime);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_video_play;
    }

    @Override
    protected void initView() {
        // The arguments must be read before initPlayer, which uses mUrl and photoUrl. With no
        // arguments, mUrl stays null and the failure is caught inside initPlayer.
        Bundle arguments = getArguments();
        if (arguments != null) {
            mUrl = arguments.getString("url");
            photoUrl = arguments.getString("photoUrl");
            mTime = arguments.getLong("time",0);
        }
        initPlayer();
    }

    @Override
    public void monViewCreated(View view, Bundle savedInstanceState) {
        super.monViewCreated(view, savedInstanceState);
        // The callback runs only if the caller set initView before the view was created, and it
        // receives the fragment's root view.
        if (initView != null) {
            initView.initView(getView());
        }
    }


    private void initPlayer() {
        mSeekBar = (SeekBar) findViewById(R.id.seekbar);
        mIvStart = (ImageView) findViewById(com.cuechat.voice.group.R.id.iv_play);
        mIcon = (ImageView) findViewById(com.cuechat.voice.group.R.id.iv_icon);
        // The big play icon starts hidden because autoplay is on.
        mIvStart.setVisibility(View.INVISIBLE);
        mTvCurr = (TextView) findViewById(R.id.tv_curr);
        mTvDur = (TextView) findViewById(R.id.tv_dur);
        mProgressBar = (ProgressBar) findViewById(R.id.progress);
        mPlayer = (KSYTextureView) findViewById(R.id.player);
        mPlayer.setVideoScalingMode(1);
        mPlayer.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer mp) {
                System.out.println("*********   onCompletion");

                // Resets the controls to the stopped state without seeking; playFinish does the
                // same and also rewinds to 0.
                mIvStart.setVisibility(View.VISIBLE);
                stopUpdateUI();
                mIcon.setImageResource(R.mipmap.video_icon_start);
                mTvCurr.setText("00:00");
                mSeekBar.setProgress(0);
            }
        });
        findViewById(com.cuechat.voice.group.R.id.rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playVideo();
            }
        });

        findViewById(com.cuechat.voice.group.R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        mPlayer.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mediaPlayer, int i, int i1) {
                return false;
            }
        });
        mPlayer.setKeepScreenOn(true);

        mPlayer.setLooping(false); // 指定播放器是单次播放完成还是循环播放
        // With autoplay, preparation alone starts playback, which is why onPrepared shows the
        // pause icon.
        mPlayer.shouldAutoPlay(true);
        ImageView iv = (ImageView) findViewById(com.cuechat.voice.group.R.id.ivBackground);
        if (!TextUtils.isEmpty(photoUrl)) {
            // Glide's submit().get() blocks, so the load runs on the cache thread pool. A result
            // that is not a BitmapDrawable fails the cast and is caught below.
            ThreadPool.INSTANCE.submitToCacheThreadPool(() -> {
                try {
                    final BitmapDrawable drawable = (BitmapDrawable)
                            Glide.with(VideoPlayFragment.this)
                                    .asDrawable()
                                    .load(photoUrl)
                                    .submit().get();
                    // isDestroy is checked both before posting and inside the posted task, because
                    // the fragment can be destroyed between the two.
                    if (!isDestroy) {
                        if (drawable != null) {
                            HandlerPool.INSTANCE.post("default", () -> {
                                if (!isDestroy) {
                                    if (drawable.getBitmap() != null && !drawable.getBitmap().isRecycled()) {
                                        try {
                                            Bitmap bitmap = drawable.getBitmap();
                                            // Scales the view to full screen width while keeping
                                            // the image's aspect ratio: a 720x1280 bitmap on a
                                            // 1080-pixel-wide screen gives 1080 / 720 * 1280 =
                                            // 1920.
                                            int height = (int) (1f * ScreenUtil.getScreenWidth(iv.getContext()) / bitmap.getWidth() * bitmap.getHeight());
                                            ViewExtendAttrKt.setTheHeight(iv, height);
                                            iv.setBackground(drawable);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The task is a Kotlin function, so the lambda returns Unit.INSTANCE.
                return Unit.INSTANCE;
            });
        }
        try {
            mPlayer.setDataSource(mUrl);
            mPlayer.prepareAsync();
            mPlayer.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(IMediaPlayer mediaPlayer) {
                    // Once prepared, the loading spinner and the cover image are hidden, and
                    // polling starts.
                    mProgressBar.setVisibility(View.INVISIBLE);
                    mIsPrepare = true;
                    mIcon.setImageResource(R.mipmap.video_icon_pause);
                    startUpdateUI();
                    iv.setVisibility(View.GONE);
                }
            });
        } catch (Throwable throwable) {
            // Any failure here is only printed; mIsPrepare stays false, so playVideo ignores taps.
            throwable.printStackTrace();
        }
    }

    /**
     * Toggles between pause and play, keeping the icons and the polling in step with the player's
     * state.
     */
    public void playVideo() {
        System.out.println("********** onClick");
        if (!mIsPrepare)
            return;

        if (mPlayer.isPlaying()) {
            mPlayer.pause();
            mIvStart.setVisibility(View.VISIBLE);
            stopUpdateUI();
            mIcon.setImageResource(R.mipmap.video_icon_start);
        } else {
            mPlayer.start();
            mIvStart.setVisibility(View.INVISIBLE);
            startUpdateUI();
            mIcon.setImageResource(R.mipmap.video_icon_pause);
        }
    }

    /**
     * Called by the polling when the position reaches the duration. Rewinding to 0 means the next
     * tap on play starts from the beginning.
     */
    private void playFinish() {
        mPlayer.pause();
        mPlayer.seekTo(0L);
        mIvStart.setVisibility(View.VISIBLE);
        stopUpdateUI();
        mTvCurr.setText("00:00");
        mSeekBar.setProgress(0);
        mIcon.setImageResource(R.mipmap.video_icon_start);
    }

    private void startUpdateUI() {
        // Disposes any earlier subscription first so that only one interval updates the controls;
        // the new one is stored in onSubscribe.
        if (mDisposable != null && !mDisposable.isDisposed()) {
            mDisposable.dispose();
        }
        Observable.interval(100, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        mDisposable = d;
                    }

                    @Override
                    public void onNext(Long aLong) {
                        // mPlayer is null after monDestroyView, so a tick that arrives late does
                        // nothing.
                        if (mPlayer == null)
                            return;
                        long dur = mPlayer.getDuration();
                        long curr = mPlayer.getCurrentPosition();
                        mTvCurr.setText(formatTime(curr));
                        // For example, with a duration of 15000 and mTime of 10000 the label shows
                        // 00:10, but the seek bar still spans the full 15000.
                        if (mTime != 0){
                            mTvDur.setText(formatTime(Math.min(dur, mTime)));
                        } else {
                            mTvDur.setText(formatTime(dur));
                        }
                        // Milliseconds are cast to int for the bar, so its maximum and its
                        // progress are in milliseconds.
                        mSeekBar.setMax((int) dur);
                        mSeekBar.setProgress((int) curr);
                        if (curr >= dur) {
                            playFinish();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    private void stopUpdateUI() {
        if (mDisposable != null && !mDisposable.isDisposed()) {
            mDisposable.dispose();
        }
    }

    @Override
    public void monPause() {
        super.monPause();
        if (mPlayer.isPlaying()) {
            mPlayer.pause();
        }
    }

    @Override
    public void monDestroyView() {
        // Polling is disposed before the player is released so that no tick reads from the
        // released player; setting mPlayer to null also makes the onNext guard return.
        if (mDisposable != null) {
            mDisposable.dispose();
        }
        super.monDestroyView();
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }

    /**
     * Turns milliseconds into mm:ss with no hours field. For example, 75500 gives min = 1 and
     * seconds = (75500 - 60000) / 1000 = 15, so it returns "01:15". Minutes of 100 or more print
     * in full.
     */
    private String formatTime(long time) {
        long min = time / 60000;
        long seconds = (time - min * 60 * 1000) / 1000;
        String minStr = min < 10 ? "0" + min : "" + min;
        String secondsStr = seconds < 10l ? "0" + seconds : "" + seconds;
        return minStr + ":" + secondsStr;
    }
}
