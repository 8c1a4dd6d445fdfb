package com.evdabex.onboarding;

import G6.J_2;

import O5.j0_2;
import O5.n_2;
import O5.r0_2;

import U5.f_2;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.evdabex.aliveecg.LayoutIds2;
import com.evdabex.aliveecg.ResourceIds;
import com.evdabex.aliveecg.StringResourceIds;
import com.evdabex.aliveecg.StringResources;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.RawResourceDataSource;

import logging.Logger2;

import java.io.IOException;

import analytics.AppUtils;

import m6.t_2;

/**
 * First page of the manual. Unlike the later pages, it owns a local player for a raw-resource
 * video. The player is created in onStart and released in onPause or onStop.
 */
public class Manual001Fragment extends Fragment {

    PlayerView playerView;
    r0_2 player;
    TextView label;
    Triangle6LeadManualViewModel viewModel;

    /**
     * releasePlayer saves these and initializePlayer reapplies them, so playback resumes where it
     * stopped when the fragment comes back to the foreground.
     */
    int playbackWindowIndex = 0;
    long playbackPosition = 0;
    boolean playWhenReady = true;

    private t_2 buildMediaSource() {

        F6.l_2 dataSpec = new F6.l_2(RawResourceDataSource.buildRawResourceUri(StringResourceIds.manualVideo001));
        final RawResourceDataSource rawResourceDataSource = new RawResourceDataSource(requireContext());
        try {
            // Opening here sets the URI that getUri() reads below. A failure only prints the stack
            // trace, and the source is still built.
            rawResourceDataSource.open(dataSpec);
        } catch (RawResourceDataSource.RawResourceDataSourceException e) {
            e.printStackTrace();
        }

        return new m6.j_2(rawResourceDataSource.getUri(),
                () -> asDataSource(rawResourceDataSource),
                new f_2(),
                new Handler(),
                error -> {
                    logPlaybackError(error);
                });
    }

    /**
     * Every call of the factory gets this same, already opened instance.
     */
    private static F6.j_2 asDataSource(RawResourceDataSource rawResourceDataSource){
        return rawResourceDataSource;
    }

    private static void logPlaybackError(IOException error) {
        Logger2.logException(error);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View v = inflater.inflate(LayoutIds2.fragmentManual001, container, false);
        playerView = v.findViewById(ResourceIds.playerView);
        label = v.findViewById(ResourceIds.manualText);
        AppUtils.setTextFromResource(label, StringResources.manual001Text);
        return v;
    }

    @Override
    public void onPause() {
        super.onPause();
        // on older API levels the player is released on pause, otherwise on stop
        if (J_2.a <= 23) {
            releasePlayer();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        playerView.setUseController(false);
        playerView.setResizeMode(3);
        // This must run first so that setPlayer and the listener below both get the newly built
        // player.
        initializePlayer();
        playerView.setPlayer(player);
        player.p(new j0_2.a_2() {
            @Override
            public void L0(boolean playWhenReady, int playbackState) {
                if (playbackState == 3) {
                    playerView.animate().alpha(1f).setDuration(400).setInterpolator(new LinearInterpolator());
                }

            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
        // This test is the exact complement of the one in onPause, so the player is released in
        // exactly one of the two callbacks.
        if (J_2.a > 23) {
            releasePlayer();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewModel = new ViewModelProvider(requireActivity()).get(Triangle6LeadManualViewModel.class);
        // The view model is activity-scoped and shared with the other manual pages. Those pages
        // pass true here when they register their own video.
        viewModel.playerReady.p(false);
    }

    public void initializePlayer() {
        player = n_2.c(requireContext(),
                new O5.l_2(requireContext()),
                new DefaultTrackSelector(),
                new O5.j_2());

        // Saved state is applied before the media source is attached, so the first load starts
        // from the stored window and position.
        player.n(playWhenReady);
        player.F(playbackWindowIndex, playbackPosition);
        player.setRepeatMode(2);
        t_2 mediaSource = buildMediaSource();
        player.I0(mediaSource, true, false);
    }

    public void releasePlayer() {
        // The null guard makes a repeated call harmless. Clearing the field makes initializePlayer
        // build a fresh player next time.
        if (player != null) {
            playbackPosition = player.U();
            playbackWindowIndex = player.l();
            playWhenReady = player.G();
            player.J0();
            player = null;
        }
    }
}
