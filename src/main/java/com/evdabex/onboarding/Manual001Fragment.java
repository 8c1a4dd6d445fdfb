/*
 * Shows the first manual page with its own video player, built from a raw resource and faded in
 * once playback reports ready. On newer API levels the player lives from onStart to onStop; on API
 * 23 and below it lives from onResume to onPause. releasePlayer saves the position, window and
 * play flag, and the next initializePlayer seeks back to them. buildMediaSource supplies the
 * source and sends load errors to Logger2. The page also clears the activity-scoped playerReady
 * flag that the later manual pages raise.
 */
package com.evdabex.onboarding;

import com.google.android.exoplayer2.util.Util;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;

import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.LoadEventInfo;
import com.google.android.exoplayer2.source.MediaLoadData;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;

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

import com.evdabex.telekardia.utils.AppUtils;

/**
 * First page of the manual. Unlike the later pages, it owns a local player for a raw-resource
 * video. The player is created in onStart (and again in onResume on older API levels) and
 * released in onPause or onStop.
 */
public class Manual001Fragment extends Fragment {

    PlayerView playerView;
    ExoPlayer player;
    TextView label;
    Triangle6LeadManualViewModel viewModel;

    int playbackWindowIndex = 0;
    long playbackPosition = 0;
    boolean playWhenReady = true;

    private MediaSource buildMediaSource() {

        // The data source is opened here because getUri returns the resource URI only while the
        // source is open, so the MediaItem below is built from that URI before the close that
        // follows.
        DataSpec dataSpec = new DataSpec(RawResourceDataSource.buildRawResourceUri(StringResourceIds.manualVideo001));
        final RawResourceDataSource rawResourceDataSource = new RawResourceDataSource(requireContext());
        try {
            rawResourceDataSource.open(dataSpec);
        } catch (RawResourceDataSource.RawResourceDataSourceException e) {
            e.printStackTrace();
        }

        // The player's loader opens the same instance again when it starts reading, so the earlier
        // close does not keep the video from loading.
        MediaSource source = new ProgressiveMediaSource.Factory(() -> asDataSource(rawResourceDataSource),
                new DefaultExtractorsFactory())
                .createMediaSource(MediaItem.fromUri(rawResourceDataSource.getUri()));
        try {
            rawResourceDataSource.close();
        } catch (RawResourceDataSource.RawResourceDataSourceException e) {
            e.printStackTrace();
        }
        // A Handler made with no arguments binds to the current thread's looper, so the source
        // must be built on a looper thread, as the lifecycle callbacks here are.
        source.addEventListener(new Handler(), new MediaSourceEventListener() {
            @Override
            public void onLoadError(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo,
                                    MediaLoadData mediaLoadData, IOException error, boolean wasCanceled) {
                logPlaybackError(error);
            }
        });
        return source;
    }

    /**
     * Every call of the factory gets this same instance.
     */
    private static DataSource asDataSource(RawResourceDataSource rawResourceDataSource){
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
    public void onResume() {
        super.onResume();
        // On API 23 and below, onStart has normally created the player already, so the null check
        // skips creation here; after onPause has released it, a resume builds a new one from the
        // saved position.
        if (Util.SDK_INT <= 23 && player == null) {
            initializePlayer();
            playerView.setPlayer(player);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // on older API levels the player is released on pause, otherwise on stop
        if (Util.SDK_INT <= 23) {
            releasePlayer();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        playerView.setUseController(false);
        playerView.setResizeMode(3);
        initializePlayer();
        playerView.setPlayer(player);
        // When the player reports state 3, the view fades to full opacity over 400 ms at constant
        // speed.
        player.addListener(new Player.Listener() {
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                if (playbackState == 3) {
                    playerView.animate().alpha(1f).setDuration(400).setInterpolator(new LinearInterpolator());
                }

            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
        // On newer API levels the release waits for onStop, pairing with onStart where the player
        // is made.
        if (Util.SDK_INT > 23) {
            releasePlayer();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewModel = new ViewModelProvider(requireActivity()).get(Triangle6LeadManualViewModel.class);
        // Clears the shared activity-scoped flag each time this page's view is created; the later
        // manual pages set it to true when high quality is enabled.
        viewModel.playerReady.setValue(false);
    }

    public void initializePlayer() {
        player = new ExoPlayer.Builder(requireContext(),
                new DefaultRenderersFactory(requireContext()))
                .setTrackSelector(new DefaultTrackSelector(requireContext()))
                .setLoadControl(new DefaultLoadControl()).build();

        player.setPlayWhenReady(playWhenReady);
        // On the first call this seeks to window 0 at 0 ms with playback starting when ready;
        // after a release it resumes from the values releasePlayer stored.
        player.seekTo(playbackWindowIndex, playbackPosition);
        player.setRepeatMode(2);
        MediaSource mediaSource = buildMediaSource();
        // Passing false for resetPosition keeps the seek made above, so playback does not restart
        // from the default position.
        player.prepare(mediaSource, false, false);
    }

    public void releasePlayer() {
        // The null check lets this run when no player exists, such as after an earlier release,
        // without doing anything.
        if (player != null) {
            // The values are read before release because they are used to restore the next player.
            playbackPosition = player.getCurrentPosition();
            playbackWindowIndex = player.getCurrentWindowIndex();
            playWhenReady = player.getPlayWhenReady();
            player.release();
            player = null;
        }
    }
}
