package com.evdabex.onboarding;

import datasource.DataReader;
import datasource.DataRequest;

import player.BufferControl;
import player.PlaybackException;
import player.PlayerEvents;
import player.PlayerFactory;
import player.RendererSetup;
import player.VideoPlayer;

import extractor.DefaultExtractorsFactory;

import android.os.Build;
import android.os.Handler;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.z_2;

import com.evdabex.aliveecg.AliveECGApp;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.RawResourceDataSource;

import java.io.IOException;

import logging.Logger2;
import source.ExtractingSource;
import source.VideoSource;

/**
 * Owns the lesson video player and keeps its position across activity recreation.
 */
public class Triangle6LeadManualViewModel extends ViewModel {

    VideoPlayer player;
    final z_2<Boolean> playerReady = new z_2<>();
    final z_2<Boolean> overlayVisible = new z_2<>();
    z_2<Boolean> playbackEnded = new z_2<>();

    /**
     * Saved by releasePlayer and applied by the next preparePlayer, so playback resumes where it
     * stopped.
     */
    int windowIndex = 0;
    long position = 0;
    boolean playWhenReady = true;

    /**
     * Must be set with setResourceId before preparePlayer, since createMediaSource reads it.
     */
    int resourceId;
    boolean highQualityEnabled = true;

    public Triangle6LeadManualViewModel() {
        playerReady.p(false);
        overlayVisible.p(true);

        System.out.println("Manufacturer : " + Build.MANUFACTURER);
        // The comparison is exact and case-sensitive.
        if (Build.MANUFACTURER.equals("motorola")) {
            highQualityEnabled = false;
        }
    }

    private VideoSource createMediaSource() {

        DataRequest dataSpec = new DataRequest(RawResourceDataSource.buildRawResourceUri(resourceId));
        final RawResourceDataSource rawResourceDataSource = new RawResourceDataSource(AliveECGApp.getAppContext());
        try {
            // An open failure is only printed, and the source is still built from this data
            // source.
            rawResourceDataSource.open(dataSpec);
        } catch (RawResourceDataSource.RawResourceDataSourceException e) {
            e.printStackTrace();
        }

        return new ExtractingSource(rawResourceDataSource.o(),
                ()->asDataSource(rawResourceDataSource),
                new DefaultExtractorsFactory(),
                new Handler(),
                error->logError(error)
                );
    }

    private static DataReader asDataSource(RawResourceDataSource rawResourceDataSource) {
        return rawResourceDataSource;
    }

    private static void logError(IOException ex) {
        Logger2.logException(ex);
    }

    public VideoPlayer preparePlayer() {

        // Releasing first stores the old player's position, window and play flag, which are
        // applied just below.
        releasePlayer();

        player = PlayerFactory.createPlayer(AliveECGApp.getAppContext(),
                new RendererSetup(AliveECGApp.getAppContext()),
                new DefaultTrackSelector(),
                new BufferControl());


        // End of playback and playback errors both show the overlay again and clear playerReady.
        player.addListener(new PlayerEvents.Listener() {

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                // 4: playback ended
                if (playbackState == 4) {
                    playerReady.p(false);
                    overlayVisible.p(true);
                    playbackEnded.p(true);

                }

            }

            @Override
            public void onPlayerError(PlaybackException error) {
                Logger2.logError(error, "Error attempting playback");
                playerReady.p(false);
                overlayVisible.p(true);
                playbackEnded.p(true);
            }

        });

        player.setPlayWhenReady(playWhenReady);
        // 1: repeat the current item
        player.setRepeatMode(1);
        player.seekToWindow(windowIndex, position);

        VideoSource mediaSource = createMediaSource();        // start the player.
        player.prepare(mediaSource, true, false);

        return player;

    }

    void releasePlayer() {
        if (player != null) {
            // Read before release, while the player still reports them.
            position = player.getCurrentPosition();
            windowIndex = player.getCurrentWindowIndex();
            playWhenReady = player.getPlayWhenReady();
            player.release();
            player = null;
        }

        playerReady.p(false);
    }

    /**
     * Requires a prepared player; after releasePlayer, player is null.
     */
    public void replay() {

        overlayVisible.p(false);
        player.seekTo(0);
        player.setPlayWhenReady(true);

    }

    void setResourceId(int id) {
        this.resourceId = id;
    }


    boolean isHighQualityEnabled() {    return highQualityEnabled; }
}
