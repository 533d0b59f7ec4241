/*
 * Plays one album video in the preview pager, with a play button that toggles playback and is
 * shown whenever the video is stopped. The player is prepared asynchronously as soon as the view
 * exists, but it never starts on its own; the host calls start and pause as pages change. Because
 * start may arrive before preparation ends, it records the request in needPlay, and the prepared
 * callback starts playback then. Destroying the view releases the player, after which start and
 * pause do nothing.
 */
package com.zalrorel.winkchat.view.album;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalrorel.winkchat.R;
import com.zalrorel.winkchat.view.fragment.MyBaseFragment;
import com.ksyun.media.player.KSYTextureView;

import java.io.IOException;

public class AlbumVideoFragment extends MyBaseFragment {
    private static final String path_key = "path_key";

    private KSYTextureView mPlayer;
    private String videoPath;
    /**
     * Set by start and read by the prepared callback to begin playback once the player is ready.
     */
    private boolean needPlay;
    /**
     * True only between a completed prepareAsync and the destruction of the view.
     */
    private boolean isPrepared;
    private ImageView ivPlay;

    public static AlbumVideoFragment getInstance(String s) {
        AlbumVideoFragment fragment = new AlbumVideoFragment();
        Bundle b = new Bundle();
        b.putString(path_key, s);
        fragment.setArguments(b);
        return fragment;
    }

    @Nullable
    @Override
    public View monCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_album_preview_video, container, false);
    }

    @Override
    public void monViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.monViewCreated(view, savedInstanceState);
        initView(view);
    }

    protected void initView(View view) {

        videoPath = getArguments().getString(path_key);

        mPlayer = view.findViewById(R.id.player);
        ivPlay = view.findViewById(com.cuechat.voice.group.R.id.iv_play);
        ivPlay.setOnClickListener(v -> {
            if (mPlayer.isPlaying()) {
                mPlayer.pause();
                ivPlay.setVisibility(View.VISIBLE);
            } else {
                mPlayer.start();
                ivPlay.setVisibility(View.INVISIBLE);
            }
        });
        // Because looping is off, the video rewinds to its start at the end and the play button
        // returns.
        mPlayer.setOnCompletionListener(player -> {
            player.seekTo(0);
            ivPlay.setVisibility(View.VISIBLE);
        });
        mPlayer.setKeepScreenOn(true);
        mPlayer.setLooping(false);
        mPlayer.shouldAutoPlay(false);
        mPlayer.setOnPreparedListener(player -> {
            isPrepared = true;
            if (needPlay) {
                mPlayer.start();
                ivPlay.setVisibility(View.INVISIBLE);
            }
        });

        // If the source cannot be set, the error is only printed; isPrepared then stays false and
        // start never begins playback.
        try {

            mPlayer.setDataSource(videoPath);
            mPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
        }


    }

    @Override
    public void monPause() {
        super.monPause();
        // Leaving the screen pauses at the current position, unlike pause(), which also rewinds.
        if (mPlayer.isPlaying()) {
            mPlayer.pause();
        }
    }

    public void start() {
        needPlay = true;
        if (mPlayer != null
                && !mPlayer.isPlaying()
                && isPrepared) {
            ivPlay.setVisibility(View.INVISIBLE);
            mPlayer.start();
        }
    }

    public void pause() {
        if (mPlayer != null && mPlayer.isPlaying()) {
            try {
                // Rewinding before pausing makes a page that was swiped away start over when it is
                // shown again.
                mPlayer.seekTo(0);
                mPlayer.pause();
                ivPlay.setVisibility(View.VISIBLE);
            } catch (Throwable e) {
            }
        }
    }

    @Override
    public void monDestroyView() {
        if (mPlayer != null) {
            if (mPlayer.isPlaying())
                mPlayer.pause();
            mPlayer.release();
            mPlayer = null;
            isPrepared = false;
        }
        super.monDestroyView();
    }

}
