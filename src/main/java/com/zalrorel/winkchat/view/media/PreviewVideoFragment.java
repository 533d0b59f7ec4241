/*
 * Plays a recorded or chosen video for preview and reports the user's choice to a Callback: OK
 * calls complete, while back or take calls reRecord. The path and a from-record flag arrive as
 * fragment arguments set by newInstance and are read in initView. initView configures the player,
 * starts asynchronous preparation and shows only one of back or take. The player is paused in
 * monPause and released in monDestroyView.
 */
package com.zalrorel.winkchat.view.media;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.zalrorel.winkchat.view.fragment.BaseFragment;
import com.zalrorel.winkchat.view.toast.IToast;
import com.ksyun.media.player.KSYTextureView;
import com.xuhao.didi.socket.common.interfaces.utils.TextUtils;

import java.io.IOException;

public class PreviewVideoFragment extends BaseFragment implements View.OnClickListener {
    private static final String path_key = "path_key";
    private static final String from_record_key = "from_record_key";
    private View take;
    private View back;
    private KSYTextureView mPlayer;
    private ImageView ivPlay;

    private PreviewVideoFragment.Callback callback;

    private String videoPath;
    private boolean fromRecord;

    /**
     * Rejects a null or empty path with IllegalArgumentException; initView depends on these
     * arguments being present.
     */
    public static PreviewVideoFragment newInstance(String videoPath, boolean fromRecord) {

        if (TextUtils.isEmpty(videoPath)) {
            throw new IllegalArgumentException("path is empty");
        }
        PreviewVideoFragment fragment = new PreviewVideoFragment();
        Bundle bundle = new Bundle();
        bundle.putString(path_key, videoPath);
        bundle.putBoolean(from_record_key, fromRecord);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return com.zalrorel.winkchat.R.layout.fragment_video_preview;
    }

    public void setCallback(PreviewVideoFragment.Callback callback) {
        this.callback = callback;
    }

    @Override
    protected void initView() {

        // getArguments is used without a null check, so the fragment has to be created through
        // newInstance.
        videoPath = getArguments().getString(path_key);
        fromRecord = getArguments().getBoolean(from_record_key);

        mPlayer = (KSYTextureView) findViewById(com.zalrorel.winkchat.R.id.player);
        ivPlay = (ImageView) findViewById(com.cuechat.voice.group.R.id.iv_play);
        // Tapping the video area toggles playback, showing the play icon while paused and hiding
        // it while playing.
        findViewById(com.cuechat.voice.group.R.id.rl).setOnClickListener(v -> {
            if (mPlayer.isPlaying()) {
                mPlayer.pause();
                ivPlay.setVisibility(View.VISIBLE);
            } else {
                mPlayer.start();
                ivPlay.setVisibility(View.INVISIBLE);
            }
        });
        // When playback ends, the position returns to the start and the icon reappears, so the
        // next tap replays from the beginning.
        mPlayer.setOnCompletionListener(player -> {
            player.seekTo(0L);
            ivPlay.setVisibility(View.VISIBLE);
        });
        mPlayer.setKeepScreenOn(true);
        mPlayer.setLooping(false);
        mPlayer.shouldAutoPlay(true);
        try {
            mPlayer.setDataSource(videoPath);
            mPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
            IToast.show(getActivity(), getString(com.zalrorel.winkchat.R.string.UserInfo_VideoCannotBeRead));
            findViewById(com.cuechat.voice.group.R.id.ok).setEnabled(false);
        }
        take = findViewById(com.cuechat.voice.group.R.id.take);
        take.setOnClickListener(this);
        back = findViewById(com.luck.picture.lib.R.id.back);
        back.setOnClickListener(this);

        findViewById(com.cuechat.voice.group.R.id.ok).setOnClickListener(v -> {
            if (callback != null) {
                callback.complete();
            }
        });
        // A recorded video hides back and keeps take, while a chosen one hides take and keeps
        // back; either button leads to reRecord.
        if (fromRecord) {
            back.setVisibility(View.GONE);
        } else {
            take.setVisibility(View.GONE);
        }

    }

    @Override
    public void monPause() {
        super.monPause();
        if (mPlayer.isPlaying())
            mPlayer.pause();
    }

    @Override
    public void monDestroyView() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }

        super.monDestroyView();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == com.luck.picture.lib.R.id.back || id == com.cuechat.voice.group.R.id.take) {
            if (callback != null) {
                callback.reRecord();
            }
        }
    }

    public interface Callback {
        void reRecord();

        void complete();
    }
}
