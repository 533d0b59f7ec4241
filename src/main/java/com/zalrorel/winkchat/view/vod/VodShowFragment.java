/*
 * Each page creates its player in onCreateView and releases it in onDestroyView. playWhenReady
 * outlives both view recreation and saved state. startPlay and stopPlay may be called before the
 * view exists; they then only set the flag. The player starts when its view is created or when its
 * video finishes loading.
 */
package com.zalrorel.winkchat.view.vod;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.zalrorel.winkchat.model.beans.Moment;
import com.zalrorel.winkchat.view.iwidget.WCVideoPlayView;

import java.util.Collections;

/**
 * One page of VodShowActivity: plays one moment's video. The activity starts and stops it as the
 * pages turn; the listener is the activity, which turns to the previous or next page.
 */
public class VodShowFragment extends Fragment implements WCVideoPlayView.WCVideoCallback {
    public interface ChangeMomentListion {
        void preOne();

        void nextOne();
    }

    private Moment.result moment;
    ChangeMomentListion listener;
    private WCVideoPlayView player;
    private boolean playWhenReady;

    public VodShowFragment() {
    }

    /**
     * The moment is also put into the arguments because onCreate reads it only from there. That
     * keeps a fragment rebuilt through the empty constructor working.
     */
    public VodShowFragment(Moment.result moment, ChangeMomentListion listener) {
        this.moment = moment;
        this.listener = listener;
        Bundle arguments = new Bundle();
        arguments.putSerializable("moment", moment);
        setArguments(arguments);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        moment = (Moment.result) requireArguments().getSerializable("moment");
        // The host activity must implement ChangeMomentListion, or this cast throws. It replaces
        // any listener given to the constructor.
        listener = (ChangeMomentListion) requireActivity();
        if (savedInstanceState != null) playWhenReady = savedInstanceState.getBoolean("playWhenReady");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        player = new WCVideoPlayView(inflater.getContext());
        player.setVideoCallback(this);
        player.setMomentData(Collections.singletonList(moment), 0);
        if (playWhenReady) player.start();
        return player;
    }

    public void startPlay() {
        playWhenReady = true;
        if (player != null) player.start();
    }

    public void stopPlay() {
        playWhenReady = false;
        if (player != null) player.pause(true);
    }

    public void continuePlay() {
        startPlay();
    }

    @Override
    public void startLoad(int index) {
    }

    @Override
    public void loadComplete() {
        // Starts playback once the video has loaded, if the page was asked to play in the
        // meantime.
        if (playWhenReady) player.start();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("playWhenReady", playWhenReady);
    }

    @Override
    public void onDestroyView() {
        // The player is released and its reference cleared, so later startPlay or stopPlay calls
        // only change the flag.
        if (player != null) player.monDestroy();
        player = null;
        super.onDestroyView();
    }
}
